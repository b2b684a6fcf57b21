/*
 * Keeps card sales and their receipts in one local SQLite table: each sale's nested customer,
 * card, CPF document, fees, location and receipt are flattened into one row and rebuilt into new
 * objects on read. getContentValues does the object-to-row mapping for insertInto and updateAt,
 * and getReceiptFromCursor does the row-to-object mapping for getFrom, getFromAll and both
 * getAllFrom overloads. Each public method opens the writable database, runs one operation and
 * closes it again before returning. Rows are matched for update and existence checks by the pair
 * of request id and initiator transaction key. Dates are stored as yyyyMMddHHmmss text, enums by
 * their names and booleans as 1 or 0.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.ComprovanteChipSenha;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.ParcelamentoResponsavel;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.utils.UtilCard;

import cz.msebera.android.httpclient.client.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementação de um DAO para {@link br.com.pellelio.api.models.classes.VendaChipSenha} joined to {@link
 * br.com.pellelio.api.models.classes.ComprovanteChipSenha}.
 */
public class DAOVendaChipSenha extends SQLiteOpenHelper implements DAO<VendaChipSenha> {

    /**
     * Serves both as the SQLiteOpenHelper schema version and as part of the table name, so raising
     * it renames the table and makes onUpgrade run for existing databases.
     */
    private static final int VERSION = 2;
    private static final String dbName = "_sucofniBD3_";
    /**
     * With VERSION 2 this yields "receiptD200Table"; onUpgrade builds the previous name the same
     * way from oldVersion.
     */
    private static final String TABLE = "receiptD" + VERSION + "00Table";

    // ID
    private static final String ID = "_receiptID";

    /* Tabela local ATUAL (versão VERSION) */
    private static final String COLUMN3 = "description";
    private static final String COLUMN5 = "valorTotal";
    private static final String COLUMN6 = "flag";
    /**
     * Holds the card brand id as text (from Utils.getBandeiraId); reading parses it back with
     * Integer.parseInt, so it must stay numeric or empty.
     */
    private static final String COLUMN7 = "cardNumber";
    private static final String COLUMN8 = "plots";
    private static final String COLUMN9 = "cpf";
    private static final String COLUMN10 = "fullName";
    /**
     * Written as String.valueOf of the sale's request id and parsed back only when it is all
     * digits.
     */
    private static final String COLUMN11 = "requestId";

    // Informações do Comprovante da Venda do Chip
    private static final String COLUMN12 = "isApproved";
    private static final String COLUMN13 = "authorizationCode";
    private static final String COLUMN14 = "nsuHost";
    private static final String COLUMN15 = "nsuSitef";
    private static final String COLUMN16 = "adquirente";
    /**
     * Receipt date and time as 14-digit text in the yyyyMMddHHmmss pattern: four digits of year,
     * then two each for month, day, hour, minute and second.
     */
    private static final String COLUMN17 = "dataHora";
    private static final String COLUMN18 = "comprovanteCliente";
    private static final String COLUMN19 = "comprovanteLoja";
    /**
     * Status and type hold enum names, turned back into constants with valueOf on read.
     */
    private static final String COLUMN20 = "status";
    private static final String COLUMN21 = "tipo";

    // Cancelamento da venda e demais dados
    private static final String COLUMN22 = "codigoCancelamento";
    private static final String COLUMN23 = "cancDataHora";
    private static final String COLUMN24 = "valorTotalLiquido";
    /**
     * Sent flag stored as 1 or 0; only 1 reads back as true.
     */
    private static final String COLUMN25 = "enviado";
    private static final String COLUMN26 = "latitude";
    private static final String COLUMN27 = "longitude";
    private static final String COLUMN28 = "taxaAdministrativa";
    private static final String COLUMN29 = "taxaParcelado";
    private static final String COLUMN30 = "valorPorTransacao";
    /**
     * Holds a ParcelamentoResponsavel name; the read path calls valueOf on it without a null
     * check, so every row needs a value here.
     */
    private static final String COLUMN31 = "parcelamentoResponsável";
    private static final String COLUMN32 = "stoneRequestId";
    /**
     * Together with COLUMN32 this forms the key that updateAt and existAt use to find a row.
     */
    private static final String COLUMN33 = "initiatorTransactionKey";
    private static final String COLUMN34 = "receiptTransactionIdentification";

    // SQL
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + "(" +
                                                   ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                   COLUMN3 + " VARCHAR(30)," +
                                                   COLUMN5 + " DOUBLE PRECISION," +
                                                   COLUMN6 + " VARCHAR(30)," +
                                                   COLUMN7 + " VARCHAR(30)," +
                                                   COLUMN8 + " INTEGER," +
                                                   COLUMN9 + " VARCHAR(30)," +
                                                   COLUMN10 + " VARCHAR(30)," +
                                                   COLUMN11 + " VARCHAR(255)," +
                                                   COLUMN12 + " INTEGER NOT NULL," +
                                                   COLUMN13 + " VARCHAR(255)," +
                                                   COLUMN14 + " VARCHAR(255)," +
                                                   COLUMN15 + " VARCHAR(255)," +
                                                   COLUMN16 + " VARCHAR(255)," +
                                                   COLUMN17 + " VARCHAR(255)," +
                                                   COLUMN18 + " VARCHAR(255)," +
                                                   COLUMN19 + " VARCHAR(255)," +
                                                   COLUMN20 + " VARCHAR(255)," +
                                                   COLUMN21 + " VARCHAR(255)," +
                                                   COLUMN22 + " VARCHAR(255)," +
                                                   COLUMN23 + " VARCHAR(255)," +
                                                   COLUMN24 + " DOUBLE PRECISION," +
                                                   COLUMN25 + " INTEGER," +
                                                   COLUMN26 + " DOUBLE PRECISION," +
                                                   COLUMN27 + " DOUBLE PRECISION," +
                                                   COLUMN28 + " DOUBLE PRECISION," +
                                                   COLUMN29 + " DOUBLE PRECISION," +
                                                   COLUMN30 + " DOUBLE PRECISION," +
                                                   COLUMN31 + " INTEGER," +
                                                   COLUMN32 + " VARCHAR(255)," +
                                                   COLUMN33 + " VARCHAR(255)," +
                                                   COLUMN34 + " VARCHAR(255)" +
                                                   ")";

    /**
     * Cria um novo {@link DAOVendaChipSenha} para acessar {@link VendaChipSenha}s salvos localmente.
     *
     * @param context
     *         Contexto da aplicação.
     */
    protected DAOVendaChipSenha(final Context context) {
        // SQLiteOpenHelper opens or creates the file named dbName and calls onCreate for a new
        // database or onUpgrade when the stored version is lower than VERSION.
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Creates the full current layout at once, so a fresh install never passes through
        // onUpgrade.
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        if (newVersion > oldVersion) {
            // Only the step from version 1 to 2 is handled: it renames the version 1 table to the
            // current name and adds the three columns for the
            // request id, initiator key and receipt identification. Rows that already exist get
            // NULL in them, so they cannot be found by updateAt or existAt until those keys are
            // filled.
            switch (oldVersion + 1) {
                case 2:
                    /* Tabela da versão anterior recebe o nome atual */
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE %s RENAME TO %s;",
                                                         "receiptD" + oldVersion + "00Table",
                                                         TABLE));

                    /* Nova coluna ao VERSION 2.0 */
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s VARCHAR(255);",
                                                         TABLE,
                                                         COLUMN32));

                    /* Nova coluna ao VERSION 2.0 */
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s VARCHAR(255);",
                                                         TABLE,
                                                         COLUMN33));

                    /* Nova coluna ao VERSION 2.0 */
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s VARCHAR(255);",
                                                         TABLE,
                                                         COLUMN34));
                    break;
            }
        }
    }

    @Override
    public SQLiteDatabase openDatabase() {
        // Every read and write in this class goes through here and closes the returned database
        // itself when done.
        return this.getWritableDatabase();
    }

    @Override
    public boolean insertInto(final VendaChipSenha object) {
        final SQLiteDatabase db = this.openDatabase();
        // SQLiteDatabase.insert returns the new row id or -1 on error, so any id of zero or more
        // counts as success.
        final boolean ok = db.insert(TABLE, null, this.getContentValues(object)) >= 0;
        db.close();
        return ok;
    }

    @Override
    public boolean deleteFrom(final VendaChipSenha object) {

        return false;
    }

    @Override
    public boolean updateAt(final VendaChipSenha object) {
        final SQLiteDatabase db = this.openDatabase();
        // update returns how many rows matched both keys; true if at least one was rewritten.
        // Every column is overwritten with the sale's current values, including the two key
        // columns. Both keys must be non-null because Android refuses to bind null selection
        // arguments.
        final boolean v = db.update(TABLE,
                                    this.getContentValues(object),
                                    COLUMN32.concat("=? AND ").concat(COLUMN33.concat("=?")),
                                    new String[] { object.getStoneRequestId(), object.getInitiatorTransactionKey() })
              > 0;
        db.close();
        return v;
    }

    @Override
    public boolean existAt(final VendaChipSenha object) {
        // A sale missing either key cannot match any row, so this answers false without opening
        // the database.
        if (object.getStoneRequestId() == null || object.getInitiatorTransactionKey() == null) {
            return false;
        }
        final SQLiteDatabase db = this.openDatabase();
        // Only one column is projected because the result depends solely on the number of matching
        // rows.
        final Cursor c = db.query(TABLE,
                                  new String[] { COLUMN10 },
                                  COLUMN32.concat("=? AND ").concat(COLUMN33.concat("=?")),
                                  new String[] { object.getStoneRequestId(), object.getInitiatorTransactionKey() },
                                  null,
                                  null,
                                  null);
        // Any match count above zero gives true, so duplicate rows with the same keys are also
        // reported as existing.
        final boolean val = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        db.close();
        return val;
    }

    @Override
    public VendaChipSenha getFrom(final String s, final String[] params) {
        // s is a raw WHERE clause whose ? placeholders are bound in order from params; a null s
        // selects every row.
        final SQLiteDatabase db = this.openDatabase();
        VendaChipSenha venda = null;
        if (db != null) {
            final Cursor c = db.query(TABLE, null, s, params, null, null, null);
            // A sale is returned only when exactly one row matches; zero rows or several rows both
            // give null. For example, a selection that matches two receipts returns null rather
            // than the first one.
            if (c != null && c.getCount() == 1) {
                c.moveToFirst();
                venda = this.getReceiptFromCursor(c);
            }
            c.close();
            db.close();
        }
        return venda;
    }

    /**
     * Busca a {@link VendaChipSenha} no {@link Cursor}.
     */
    private VendaChipSenha getReceiptFromCursor(final Cursor c) {
        // Columns are looked up by name, so the read does not depend on column order, which
        // differs between freshly created and upgraded tables.
        final String descricao = c.getString(c.getColumnIndex(COLUMN3));
        final double valorBruto = c.getDouble(c.getColumnIndex(COLUMN5));
        final String flag = c.getString(c.getColumnIndex(COLUMN6));
        final String numeroCartao = c.getString(c.getColumnIndex(COLUMN7));
        final int parcelas = c.getInt(c.getColumnIndex(COLUMN8));
        final String cpfClinete = c.getString(c.getColumnIndex(COLUMN9));
        final String nomeCliente = c.getString(c.getColumnIndex(COLUMN10));
        final String requestId = c.getString(c.getColumnIndex(COLUMN11));
        // Only the stored value 1 means approved; 0 or any other number reads as false.
        final boolean isApproved = c.getInt(c.getColumnIndex(COLUMN12)) == 1;
        final String authorizationCode = c.getString(c.getColumnIndex(COLUMN13));
        final String nsuHost = c.getString(c.getColumnIndex(COLUMN14));
        final String nsuSiTef = c.getString(c.getColumnIndex(COLUMN15));
        final String adquirente = c.getString(c.getColumnIndex(COLUMN16));
        final String dataHora = c.getString(c.getColumnIndex(COLUMN17));
        final String comprovanteCliente = c.getString(c.getColumnIndex(COLUMN18));
        final String comprovanteLoja = c.getString(c.getColumnIndex(COLUMN19));
        final String status = c.getString(c.getColumnIndex(COLUMN20));
        final String tipo = c.getString(c.getColumnIndex(COLUMN21));
        final String codigoCancelamento = c.getString(c.getColumnIndex(COLUMN22));
        final String cancDataHora = c.getString(c.getColumnIndex(COLUMN23));
        final double valorLiquido = c.getDouble(c.getColumnIndex(COLUMN24));
        final int enviado = c.getInt(c.getColumnIndex(COLUMN25));
        final double latitude = c.getDouble(c.getColumnIndex(COLUMN26));
        final double longitude = c.getDouble(c.getColumnIndex(COLUMN27));
        final double taxaAdministrativa = c.getDouble(c.getColumnIndex(COLUMN28));
        final double taxaParcelado = c.getDouble(c.getColumnIndex(COLUMN29));
        final double valorPorTransacao = c.getDouble(c.getColumnIndex(COLUMN30));
        final String parcelamentoResponsavel = c.getString(c.getColumnIndex(COLUMN31));
        // Rows carried over by the version 1 to 2 upgrade hold NULL in these three columns, which
        // stay null on the rebuilt sale and receipt.
        final String stoneRequestId = c.getString(c.getColumnIndex(COLUMN32));
        final String stoneInitiatorTransactionKey = c.getString(c.getColumnIndex(COLUMN33));
        final String stoneReceiptTransactionIdentification = c.getString(c.getColumnIndex(COLUMN34));

        /* Transformar os Strings acima em objetos */
        final ParcelamentoResponsavel parcelamentoResponsavel_ = ParcelamentoResponsavel.valueOf(parcelamentoResponsavel);

        /* Taxas Obj */
        final Taxas taxas1 = new Taxas();
        taxas1.setAdministrativa(taxaAdministrativa);
        taxas1.setParcelado(taxaParcelado);
        taxas1.setPorTransacao(valorPorTransacao);
        taxas1.setParcelamentoResposavel(parcelamentoResponsavel_);

        /* Localidade Obj */
        final Localidade loc1 = new Localidade();
        loc1.setLatitude(latitude);
        loc1.setLongitude(longitude);

        /* Find Bandeira */
        final Bandeira bandeira = (flag != null && !flag.isEmpty()) ? Utils.getBandeira(Integer.parseInt(flag)) :
                (numeroCartao != null && !numeroCartao.isEmpty()) ? UtilCard.getFlagID(numeroCartao) : Bandeira.UNKNOWN;

        /* CartaoCredito Obj */
        final CartaoCredito card = new CartaoCredito();
        card.setNumero(numeroCartao);
        card.setBandeira(bandeira);
        card.setTitular(nomeCliente);

        /* Documento obj */
        final Documento doc = new Documento();
        // The number may be null when no CPF document was present at write time; the document is
        // still created and typed as CPF.
        doc.setNumero(cpfClinete);
        doc.setTipo(DocumentoTipo.CPF);

        /* Lista de Documentos */
        final List<Documento> docs1 = new ArrayList<>();
        docs1.add(doc);

        /* Cliente Obj */
        final Cliente cliente = new Cliente();
        cliente.setCartaoCredito(card);
        cliente.setDocumentos(docs1);

        /* VendaChipSenha */
        final VendaChipSenha venda = new VendaChipSenha();
        venda.setDescricao(descricao);
        venda.setParcelas(parcelas);
        venda.setValorTotal(valorBruto);
        venda.setValorTotalLiquido(valorLiquido);
        venda.setCliente(cliente);
        // Every sale read from this table is marked as not typed in, since that flag is not
        // stored.
        venda.setDigitada(false);
        venda.setEnviado(enviado == 1);
        venda.setTaxa(taxas1);
        // The user is not stored in the row; each rebuilt sale gets the current FlexUser instance.
        venda.setUsuario(FlexUser.getInstance());
        venda.setLocalidade(loc1);
        venda.setStoneRequestId(stoneRequestId);
        venda.setInitiatorTransactionKey(stoneInitiatorTransactionKey);
        // A value such as "12345" becomes 12345L; text with a sign or any non-digit character
        // leaves the request id unset on the sale.
        if (requestId != null && !TextUtils.isEmpty(requestId) && TextUtils.isDigitsOnly(requestId)) {
            venda.setRequestId(Long.parseLong(requestId));
        }

        /* DataHora Obj */
        final Calendar dh = dataHora == null ? null : Calendar.getInstance();
        if (dataHora != null) {
            dh.setTime(DateUtils.parseDate(dataHora, new String[] { "yyyyMMddHHmmss" }));
        }

        final Calendar cdh = cancDataHora == null ? null : Calendar.getInstance();
        if (cancDataHora != null) {
            cdh.setTime(DateUtils.parseDate(cancDataHora, new String[] { "yyyyMMddHHmmss" }));
        }

        final ComprovanteStatus status_ = status == null ? null : ComprovanteStatus.valueOf(status);
        final ComprovanteTipo tipo_ = tipo == null ? null : ComprovanteTipo.valueOf(tipo);

        /* ComprovanteChipSenha */
        final ComprovanteChipSenha c1 = new ComprovanteChipSenha();
        c1.setAprovado(isApproved);
        c1.setCodigoAutorizacao(authorizationCode);
        c1.setNSUHost(nsuHost);
        c1.setNSUSiTef(nsuSiTef);
        c1.setAdquirente(adquirente);
        c1.setDataHora(dh);
        // The same Calendar is set as both date fields; getContentValues writes from getData, so
        // both read back with that stored value.
        c1.setData(dh);
        c1.setComprovanteCliente(comprovanteCliente);
        c1.setComprovanteLoja(comprovanteLoja);
        c1.setStatus(status_);
        c1.setTipo(tipo_);
        c1.setCodigoCancelamento(codigoCancelamento);
        c1.setCancelamentoDataHora(cdh);
        c1.setRecipientTransactionIdentification(stoneReceiptTransactionIdentification);
        venda.setComprovante(c1);
        return venda;
    }

    /**
     * Works like getFrom but maps every matching row in cursor order; it returns null, not an
     * empty list, when nothing matches.
     */
    public List<VendaChipSenha> getFromAll(final String s, final String[] params) {
        VendaChipSenha venda;
        List<VendaChipSenha> lista = null;
        final SQLiteDatabase db = this.openDatabase();
        if (db != null) {
            final Cursor c = db.query(TABLE, null, s, params, null, null, null);
            if (c != null && c.getCount() > 0) {
                lista = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    venda = this.getReceiptFromCursor(c);
                    lista.add(venda);
                    c.moveToNext();
                }
            }
            if (c != null) {
                c.close();
            }
        }
        db.close();
        return lista;
    }

    @Override
    public List<VendaChipSenha> getAllFrom(final String s) {
        VendaChipSenha v;
        List<VendaChipSenha> ret = null;
        final SQLiteDatabase db = this.openDatabase();
        if (db != null) {
            final Cursor c = db.query(TABLE, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                ret = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    v = this.getReceiptFromCursor(c);
                    ret.add(v);
                    c.moveToNext();
                }
            }
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return ret;
    }

    /**
     * Filters with the given WHERE clause and arguments and returns all matches in cursor order,
     * or null when none match.
     */
    public List<VendaChipSenha> getAllFrom(final String s, final String[] selectionArgs) {
        VendaChipSenha v;
        List<VendaChipSenha> ret = null;
        final SQLiteDatabase db = this.openDatabase();
        if (db != null) {
            final Cursor c = db.query(TABLE, null, s, selectionArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                ret = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    v = this.getReceiptFromCursor(c);
                    ret.add(v);
                    c.moveToNext();
                }
            }
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return ret;
    }

    /**
     * Transforma a {@link VendaChipSenha} fornecida em {@link ContentValues}.
     *
     * @param venda
     *         {@link VendaChipSenha} a converter em {@link ContentValues}.
     *
     * @return {@link ContentValues} gerado com os atributos da {@link VendaChipSenha}.
     */
    private ContentValues getContentValues(final VendaChipSenha venda) {

        /* Var constants */
        final ComprovanteChipSenha c1 = (ComprovanteChipSenha) venda.getComprovante();
        // The sale must have a customer with a card, and fee data further down, since these are
        // dereferenced without null checks.
        final CartaoCredito card = venda.getCliente().getCartaoCredito();
        final List<Documento> docs = venda.getCliente().getDocumentos();
        final Localidade loc = venda.getLocalidade();
        final Taxas taxas = venda.getTaxa();

        /* Dados do Comprovante */
        final int isApproved = c1 != null ? c1.isAprovado() ? 1 : 0 : 0;
        final String authorizationCode = c1 != null ? c1.getCodigoAutorizacao() : null;

        /* Dados do Cliente */
        String cpf = null;
        // Only the first CPF document's number is kept. A null or empty list, or one without a
        // CPF, leaves cpf NULL. On reading back, the number is always typed as CPF.
        for (int i = 0; docs != null && i < docs.size(); ++i) {
            if (docs.get(i).getTipo() == DocumentoTipo.CPF) {
                cpf = docs.get(i).getNumero();
                break;
            }
        }

        /* Enviado */
        final int enviado = venda.isEnviado() ? 1 : 0;

        /* Dados de VendaChipSenha */
        final String description = venda.getDescricao();
        final double valorTotal = venda.getValorTotal();
        final double valorTotalLiquido = venda.getValorTotalLiquido();
        // Stores the brand as its id text, which the read path turns back into a brand with
        // Integer.parseInt.
        final String flag = Utils.getBandeiraId(card.getBandeira());
        final String cardNumber = card.getNumero();
        final int plots = venda.getParcelas();
        final String cpf_ = cpf;
        final String fullName = card.getTitular();
        // The request id is kept as text, which the read path parses back with Long.parseLong when
        // it is all digits.
        final String requestId = String.valueOf(venda.getRequestId());

        /* Dados opcionais */
        final String nsuHost = c1 != null ? c1.getNSUHost() : null;
        final String nsuSiTef = c1 != null ? c1.getNSUSiTef() : null;
        final String adquirente = c1 != null ? c1.getAdquirente() : null;
        // Only getData is saved; the read path puts this one value back into both receipt date
        // fields.
        final Calendar data = c1 != null ? c1.getData() : null;
        // Formats the date as 14-digit text so it can be parsed back with the same pattern.
        final String dataHora = data != null ? DateUtils.formatDate(data.getTime(), "yyyyMMddHHmmss") : null;
        final String comprovanteCliente = c1 != null ? c1.getComprovanteCliente() : null;
        final String comprovanteLoja = c1 != null ? c1.getComprovanteLoja() : null;
        final ComprovanteStatus status = c1 != null ? c1.getStatus() : null;
        final ComprovanteTipo tipo = c1 != null ? c1.getTipo() : null;
        final String codigoCancelamento = c1 != null ? c1.getCodigoCancelamento() : null;
        final Calendar cancCal = c1 != null ? c1.getCancelamentoDataHora() : null;
        final String cancDataHora = cancCal != null ? DateUtils.formatDate(cancCal.getTime(), "yyyyMMddHHmmss") : null;
        // A missing location or coordinate is stored as 0.0, so it reads back as 0.0 rather than
        // null.
        final double latitude = loc != null ? (loc.getLatitude() == null ? 0.0 : loc.getLatitude()) : 0.0;
        final double longitude = loc != null ? (loc.getLongitude() == null ? 0.0 : loc.getLongitude()) : 0.0;
        // Fee data must be present; the three rates and the installment payer are read straight
        // from it.
        final double taxaAdministrativa = taxas.getAdministrativa();
        final double taxaParcelado = taxas.getParcelado();
        final double valorPorTransacao = taxas.getPorTransacao();
        final ParcelamentoResponsavel parcelamentoResponsavel = taxas.getParcelamentoResposavel();
        final String stoneRequestId = venda.getStoneRequestId();
        final String stoneInitiatorTransactionKey = venda.getInitiatorTransactionKey();
        final String receiptTransactionIdentification = c1 != null ? c1.getRecipientTransactionIdentification() : null;


        /* Valores a guardar */
        final ContentValues values = new ContentValues();
        values.put(COLUMN3, description);
        values.put(COLUMN5, valorTotal);
        values.put(COLUMN6, flag);
        values.put(COLUMN7, cardNumber);
        values.put(COLUMN8, plots);
        values.put(COLUMN9, cpf_);
        values.put(COLUMN10, fullName);
        values.put(COLUMN11, requestId);
        values.put(COLUMN12, isApproved);
        values.put(COLUMN13, authorizationCode);
        values.put(COLUMN14, nsuHost);
        values.put(COLUMN15, nsuSiTef);
        values.put(COLUMN16, adquirente);
        values.put(COLUMN17, dataHora);
        values.put(COLUMN18, comprovanteCliente);
        values.put(COLUMN19, comprovanteLoja);
        // Enums are stored by name(), matching the valueOf calls on read; a missing status or type
        // stays NULL.
        values.put(COLUMN20, status != null ? status.name() : null);
        values.put(COLUMN21, tipo != null ? tipo.name() : null);
        values.put(COLUMN22, codigoCancelamento);
        values.put(COLUMN23, cancDataHora);
        values.put(COLUMN24, valorTotalLiquido);
        values.put(COLUMN25, enviado);
        values.put(COLUMN26, latitude);
        values.put(COLUMN27, longitude);
        values.put(COLUMN28, taxaAdministrativa);
        values.put(COLUMN29, taxaParcelado);
        values.put(COLUMN30, valorPorTransacao);
        // The installment payer must be non-null here, because its name is taken without a check
        // and is required on read.
        values.put(COLUMN31, parcelamentoResponsavel.name());
        // The two keys written here are the ones updateAt and existAt match on later.
        values.put(COLUMN32, stoneRequestId);
        values.put(COLUMN33, stoneInitiatorTransactionKey);
        values.put(COLUMN34, receiptTransactionIdentification);
        return values;
    }
}
