package br.com.pellelio.api.models.classes;

/**
 * Enum representando o status que o vendedor poderá ter no webservice.
 *
 */
public enum  VendedorStatus {
    ATIVO,
    BLOQUEADO,
    REMOVIDO,
    /**
     * UNKNOWN is a real constant, so switches over the status have to handle it. Reordering
     * constants changes their ordinal() values.
     */
    UNKNOWN;
}
