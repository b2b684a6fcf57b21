package br.com.pellelio.api.models.http.exceptions;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Classe modelo com os dados ref. a uma exceção, como a mensagem, id e descricao do error.
 *
 */
public class Error implements Serializable {

	private static final long serialVersionUID = -2835780490070379625L;
	private String mError;
    private String mDescError;
    private int mErrorId;
    private String mData;

    // static fields
    public static final String EXTRA = "extra_error";
    public static final String EXTRA_DATA = "extra_data";
    private static final String ERROR = "error";
    private static final String ERROR_CODE = "codeError";
    private static final String ERROR_DESC = "descError";

    // fields
    public static final int FLEXUSER_INVALID = 0;

    /**
     * Protected so that ErrorFactory, in the same package, can create an empty Error. Such an
     * instance has null message and description and an id of 0, the same value as
     * FLEXUSER_INVALID.
     */
    protected Error(){
        /* no public construtor */
    }

    /**
     * Construtor utilizado para criar uma exceção específica para um erro ocorrido.
     *
     * @param message mensagem de erro.
     * @param codeError código do erro.
     */
    public Error(String message, int codeError){
        // The message fills both the message and the description, so getDescError() returns the
        // same text until configureException replaces it.
        this.mDescError = message;
        this.mError = message;
        this.mErrorId = codeError;
    }

    public String getMessage() {
        return mError;
    }

    public void setMessage(String message){
        this.mError = message;
    }

    public String getDescError() {
        return mDescError;
    }

    public int getErrorId(){return mErrorId;}

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    /**
     *
     * Método responsável por configurar a mensagem de erro personalizada, criada a partir de
     * uma string no formato Json.
     *
     * @param jsonString string no formato json que representa um erro
     */
    public void configureException(String jsonString){
        // Defaults used when a key is missing or parsing fails: null texts and id -1.
        String error = null;
        String errorDesc = null;
        int errorId = -1;

        // Keys are read in the order error, code, description. If getString or getInt throws,
        // values read earlier are kept and the rest keep their defaults.
        try{
            JSONObject object = new JSONObject(jsonString);

            if(object.has(ERROR)){
                error = object.getString(ERROR);
            }

            if(object.has(ERROR_CODE)){
                errorId = object.getInt(ERROR_CODE);
            }

            if(object.has(ERROR_DESC)){
                errorDesc = object.getString(ERROR_DESC);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // These assignments run even after a failure, so any previous message, description and id
        // are always overwritten.
        this.mError = error;
        this.mDescError = errorDesc;
        this.mErrorId = errorId;
        // Always keeps the raw input, even when it is not valid JSON, so the original text stays
        // available through getData().
        this.mData = jsonString;
    }
}
