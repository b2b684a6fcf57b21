package br.com.pellelio.api.models.http.exceptions;

import br.com.pellelio.api.models.http.requests.RequestType;

/**
 * Single point for creating Error instances per request type, so callers never use Error's
 * protected constructor directly.
 */
public class ErrorFactory {

    /** Instancia única */
    private static ErrorFactory uniqueInstance;

    /** Impede a instanciação */
    private ErrorFactory(){

    }

    /**
     * Método que verifica se já existe um instância única da Fábrica de Exceções, caso exista retorna a mesma, caso
     * contrário cria antes.
     *
     * @return instâcia única da fábrica de exceções
     */
    public static ErrorFactory getInstance(){
        // The instance is built lazily on the first call and the same one is returned afterwards.
        if(uniqueInstance == null){
            uniqueInstance = new ErrorFactory();
        }

        return uniqueInstance;
    }

    /**
     * Método que retorna uma exceção de acordo com o tipo de request que está sendo processada. Este método age como uma
     * interface para o {@code ErrorFactory#create(RequestType) create()}, servindo para separar a instância das implementações
     * das exceções.
     *
     * @param requestType tipo de requisição que está sendo processada.
     * @return uma instancia de uma exceção.
     */
    public Error get(RequestType requestType){
        return create(requestType);
    }

    /**
     * Método que cria a exceção de acordo com um tipo de {@code RequestType}. Todos os tipos
     * recebem uma exceção genérica.
     *
     * @param requestType tipo de requisição que está sendo processada
     * @return uma instancia de uma exceção
     */
    protected Error create(RequestType requestType){
        Error error = null;

        // Only a default branch exists, so every request type gets the same empty Error. A null
        // requestType throws NullPointerException in the switch.
        switch (requestType){
            default:{
                error = new Error();
            }break;
        }

        return error;
    }
}
