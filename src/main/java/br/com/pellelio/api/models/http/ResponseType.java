package br.com.pellelio.api.models.http;

/**
 * Enum utilizado para representar o status da respota. Ou ocorreu sucesso, ou houve falha.
 *
 */
public enum ResponseType {
    /**
     *  Represente uma resposta cuja requisição foi um sucesso
     */
    SUCCESS,
    /**
     *  Represente uma resposta onde não foi possível realizar a requisição
     */
    FAIL
}
