/*
 * Stores one user's profile in a single SQLite table and rebuilds it as a FlexUser with its
 * Estabelecimento, Maquineta, Celular, Localidade, Patrocinador, type and service list. getValues
 * flattens that object graph into ContentValues columns for insertInto and updateAt, and
 * getUserFromCursor reverses the mapping for getFrom and getAllFrom. Each public operation opens
 * the writable database through openDatabase, runs one statement and closes the database before
 * returning. Schema changes are applied by onUpgrade, which adds one group of columns per version
 * step.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DAOFlexUser extends SQLiteOpenHelper implements DAO<FlexUser> {

    /**
     * Must equal the highest case in onUpgrade; raising it without adding a matching case leaves
     * the table unchanged for upgraded installs.
     */
    private static final int VERSION = 8;
    private static final String dbName = "_sucofniBD_";
    public static final String TABLE_NAME = dbName.concat("resuElbat");
    /**
     * Suffix appended to a column constant to build a one-parameter selection, e.g.
     * ID.concat(QUERY) gives "_di=?", with the value passed separately in the args array.
     */
    public static final String QUERY = "=?";

    /* Columns from application database */
    public static final String ID = "_di";
    public static final String ESTABLISHMENT_NUMBER = "tnemhsilbatesRebmun";
    public static final String LOGIC_NUMBER = "cigolRebmun";
    public static final String PHONE_NUMBER = "enohpRebmun";
    public static final String DDD_NUMBER = "dddRebmun";
    public static final String LOGIN = "nigol";
    public static final String PASSWORD = "drowssap";
    public static final String SPONSOR_NAME = "rosnopsEman";
    public static final String SPONSOR_PHONE = "rosnopsEnohp";
    public static final String DEVICE_ACTIVE_AT = "taEvitcaEcived";
    public static final String DEVICE_ACTIVE_LAT = "deviceLat";
    public static final String DEVICE_ACTIVE_LONG = "deviceLong";
    public static final String USER_TYPE = "userType";
    public static final String ESTABLISHMENT_NAME = "name";
    public static final String SERVICES = "services";

    protected DAOFlexUser(Context context) {
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New installs get every column here in one step, so onUpgrade runs only for databases
        // created under an older VERSION. The literal column names must stay in step with the
        // constants above, because all reads and writes go through the constants.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (_di INTEGER PRIMARY KEY," +
                "tnemhsilbatesRebmun VARCHAR(255) NOT NULL," +
                "cigolRebmun VARCHAR(255) NOT NULL," +
                "enohpRebmun VARCHAR(255) NOT NULL," +
                "dddRebmun VARCHAR(5) NOT NULL," +
                "nigol VARCHAR(255)," +
                "drowssap VARCHAR(255)," +
                "rosnopsEman VARCHAR(255)," +
                "rosnopsEnohp VARCHAR(255)," +
                "taEvitcaEcived VARCHAR(255)," +
                "deviceLat VARCHAR(255)," +
                "deviceLong VARCHAR(255)," +
                "userType INTEGER DEFAULT -1," +
                "name VARCHAR(255)," +
                "services VARCHAR(255)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            int version = oldVersion + 1;
            // The switch starts at the first missing version and, having no break statements,
            // falls through every later case; e.g. upgrading from 3 to 8 starts at case 4 and runs
            // cases 4, 5, 6, 7 and 8 in order. A new version needs its case appended after case 8,
            // also without a break.
            switch (version) {
                case 1: {
                    //Nothing to do because database is version one
                }
                // Rows that existed before this step receive the column default 81 as their DDD
                // value.
                case 2: {
                    // DDD
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DDD_NUMBER + " VARCHAR(5) DEFAULT 81");
                }
                case 3: {
                    // Patrocinador
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SPONSOR_NAME + " VARCHAR(255)");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SPONSOR_PHONE + " VARCHAR(255)");
                }
                // The default is the date the upgrade runs, in dd/MM/yy form, concatenated into
                // the SQL as a quoted literal, so older rows get that day as their activation
                // value.
                case 4: {
                    // Data/Hora da ativação
                    String timestamp = new SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().getTime());
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DEVICE_ACTIVE_AT + " VARCHAR(255) DEFAULT '" + timestamp + "'");
                }
                case 5: {
                    // Localização da maquina
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DEVICE_ACTIVE_LAT + " VARCHAR(255)");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DEVICE_ACTIVE_LONG + " VARCHAR(255)");
                }
                // Older rows get -1, which getUserFromCursor reads as no type.
                case 6: {
                    // Número de tipo
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + USER_TYPE + " INTEGER DEFAULT -1");
                }
                case 7: {
                    // Nome de Estabelecimento
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ESTABLISHMENT_NAME + " VARCHAR(255)");
                }
                case 8: {
                    // Lista de serviços
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SERVICES + " VARCHAR(255)");
                }
            }
        }
    }

    /**
     * Opens the database for reading and writing
     */
    @Override
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    @Override
    public boolean insertInto(FlexUser object) {
        boolean inserted = false;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            ContentValues content = getValues(object);
            try {
                // insertOrThrow raises SQLException when the insert fails, e.g. when getValues
                // left out a NOT NULL column because the establishment or phone was null; the
                // finally block still closes the database before the exception propagates.
                long id = db.insertOrThrow(TABLE_NAME, null, content);
                if (id != -1) inserted = true;
            } finally {
                db.close();
            }
        }
        return inserted;
    }

    @Override
    public boolean deleteFrom(FlexUser object) {
        boolean deleted = false;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            // Matches the row by the object's id and reports true when at least one row was
            // removed.
            long id = db.delete(TABLE_NAME, ID.concat(QUERY), new String[]{String.valueOf(object.getId())});
            if (id > 0) deleted = true;
            db.close();
        }
        return deleted;
    }

    @Override
    public boolean updateAt(FlexUser object) {
        boolean updated = false;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            ContentValues values = getValues(object);
            // getValues holds no ID entry, so the key is not changed, and columns absent from the
            // values (such as the type when tipo is null) keep their stored content. Success means
            // exactly one row changed.
            int rows = db.update(TABLE_NAME, values, ID.concat(QUERY), new String[]{String.valueOf(object.getId())});
            if (rows == 1) updated = true;
            db.close();
        }
        return updated;
    }

    @Override
    public boolean existAt(FlexUser object) {
        boolean exist = false;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.query(TABLE_NAME, null, ID.concat(QUERY), new String[]{String.valueOf(object.getId())}, null, null, null);
            // Only exactly one matching row counts as existing; zero rows gives false.
            if (cursor != null && cursor.getCount() == 1)
                exist = true;
            cursor.close();
            db.close();
        }
        return exist;
    }

    @Override
    public FlexUser getFrom(String where, String[] whereArgs) {
        SQLiteDatabase db = openDatabase();
        FlexUser user = null;
        if (db != null) {
            // The where clause uses ? placeholders filled from whereArgs, e.g. ID.concat(QUERY)
            // with {"5"}. The result stays null unless exactly one row matches.
            Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                user = getUserFromCursor(cursor);
            }
            cursor.close();
            db.close();
        }
        return user;
    }

    @Override
    public List<FlexUser> getAllFrom(String table) {
        SQLiteDatabase db = openDatabase();
        List<FlexUser> users = null;
        if (db != null) {
            // The table argument is not used; the query always reads TABLE_NAME. The result is
            // null, not an empty list, when the table has no rows.
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FlexUser user = getUserFromCursor(cursor);
                    users.add(user);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return users;
    }

    /**
     * The cursor must already sit on a row. Reads every column by its constant and rebuilds the
     * object graph that getValues flattened, so any column change must be made in both methods.
     */
    private FlexUser getUserFromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(ID));
        int type = cursor.getInt(cursor.getColumnIndex(USER_TYPE));
        String establishmentNumber = cursor.getString(cursor.getColumnIndex(ESTABLISHMENT_NUMBER));
        String establishmentName = cursor.getString(cursor.getColumnIndex(ESTABLISHMENT_NAME));
        String logicNumber = cursor.getString(cursor.getColumnIndex(LOGIC_NUMBER));
        String phoneNumber = cursor.getString(cursor.getColumnIndex(PHONE_NUMBER));
        String dddNumber = cursor.getString(cursor.getColumnIndex(DDD_NUMBER));
        String login = cursor.getString(cursor.getColumnIndex(LOGIN));
        String password = cursor.getString(cursor.getColumnIndex(PASSWORD));
        String sponsorName = cursor.getString(cursor.getColumnIndex(SPONSOR_NAME));
        String sponsorPhone = cursor.getString(cursor.getColumnIndex(SPONSOR_PHONE));
        String timestamp = cursor.getString(cursor.getColumnIndex(DEVICE_ACTIVE_AT));
        String latitudeStr = cursor.getString(cursor.getColumnIndex(DEVICE_ACTIVE_LAT));
        String longitudeStr = cursor.getString(cursor.getColumnIndex(DEVICE_ACTIVE_LONG));

        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setNumero(establishmentNumber);
        estabelecimento.setNome(establishmentName);

        /* Latitude and longitude coords from where application was activated */
        double latitude = 0, longitude = 0;
        Localidade localAtivacao = new Localidade();
        // Coordinates are kept as text; if either is null or empty, both stay 0 rather than one
        // being parsed alone.
        if (latitudeStr != null && longitudeStr != null && !latitudeStr.equals("") && !longitudeStr.equals("")) {
            latitude = Double.parseDouble(latitudeStr);
            longitude = Double.parseDouble(longitudeStr);
        }
        localAtivacao.setLatitude(latitude);
        localAtivacao.setLongitude(longitude);

        /* Celular card */
        Celular celular = new Celular();
        celular.setDDD(dddNumber);
        celular.setTelefone(phoneNumber);
        // Only one phone is stored per user, so the rebuilt list holds exactly that one entry.
        List<Celular> celulares = new ArrayList<>();
        celulares.add(celular);

        /* Machine configuration */
        Maquineta maquineta = new Maquineta();
        maquineta.setNumeroLogico(logicNumber);
        maquineta.setLocalHabilitacao(localAtivacao);
        maquineta.setCelulares(celulares);

        /* Sponsor configuration */
        Patrocinador patrocinador = null;
        // Reverses getValues, which joins DDD and phone with no separator: the first two
        // characters become the DDD, e.g. "81912345678" splits into "81" and "912345678". The
        // stored value needs at least two characters, and both sponsor columns must be non-null or
        // the sponsor stays null.
        if (sponsorName != null && sponsorPhone != null) {
            Celular cPat = new Celular();
            cPat.setDDD(sponsorPhone.substring(0, 2));
            cPat.setTelefone(sponsorPhone.substring(2));

            patrocinador = new Patrocinador();
            patrocinador.setNome(sponsorName);
            patrocinador.setCelular(cPat);
        }

        FlexUserTipo tipo = null;
        // Inverse of the switch in getValues: 0 and 1 map to a type, while -1 or any other number
        // leaves tipo null.
        if (type != -1) {
            if (type == 0) tipo = FlexUserTipo.ASSOCIADO;
            else if (type == 1) tipo = FlexUserTipo.CREDENCIADOR;
        }

        List<Service> services = new ArrayList<Service>();
        String servicesStr = cursor.getString(cursor.getColumnIndex(SERVICES));
        if (servicesStr != null) {
            // The column holds Service constant names joined by commas; the "[,]" pattern matches
            // one comma. Each piece must be an exact constant name or Service.valueOf throws
            // IllegalArgumentException, and a null column gives an empty list.
            String[] servicesSplitted = servicesStr.split("[,]");
            if (servicesSplitted.length > 0) {
                for (String serviceV : servicesSplitted) {
                    Service service = Service.valueOf(serviceV);
                    services.add(service);
                }
            }
        }

        /* Create and fill flexuser instance */
        FlexUser user = FlexUser.getInstance();
        user.setId(id);
        user.setLogin(login);
        user.setSenha(password);
        user.setDataHabilitacao(timestamp);

        //Flexuser associates machine, stablishment, sponsor and type
        user.setMaquineta(maquineta);
        user.setEstabelecimento(estabelecimento);
        user.setPatrocinador(patrocinador);
        user.setTipo(tipo);
        user.setServices(services);
        return user;
    }

    /**
     * Requires a non-null Maquineta whose celulares list has at least one entry, since get(0) runs
     * before any check; only that first phone is saved. Keys left out are not written, so an
     * insert takes column defaults (userType -1) and an update keeps the stored values.
     */
    private ContentValues getValues(FlexUser user) {
        Estabelecimento estabelecimento = user.getEstabelecimento();
        Maquineta maquineta = user.getMaquineta();
        Celular celular = maquineta.getCelulares().get(0);
        Patrocinador patrocinador = user.getPatrocinador();
        FlexUserTipo tipo = user.getTipo();
        List<Service> services = user.getServices();

        ContentValues content = new ContentValues();
        content.put(LOGIN, user.getLogin());
        content.put(PASSWORD, user.getSenha());
        content.put(DEVICE_ACTIVE_AT, user.getDataHabilitacao());

        if (estabelecimento != null) {
            content.put(ESTABLISHMENT_NUMBER, estabelecimento.getNumero());
            content.put(ESTABLISHMENT_NAME, estabelecimento.getNome());
        }

        // Null tipo writes no USER_TYPE key at all.
        if (tipo != null) {
            switch (tipo) {
                case ASSOCIADO:
                    content.put(USER_TYPE, 0);
                    break;
                case CREDENCIADOR:
                    content.put(USER_TYPE, 1);
                    break;
                default:
                    content.put(USER_TYPE, -1);
                    break;
            }
        }

        // The logic number and activation location are written only when a phone is present, even
        // though they come from the Maquineta.
        if (celular != null) {
            content.put(LOGIC_NUMBER, maquineta.getNumeroLogico());
            content.put(PHONE_NUMBER, celular.getTelefone());
            content.put(DDD_NUMBER, celular.getDDD());

            Localidade localAtivacao = maquineta.getLocalHabilitacao();
            if (localAtivacao != null) {
                // The doubles go into VARCHAR columns, so they come back as text that
                // getUserFromCursor parses with Double.parseDouble.
                content.put(DEVICE_ACTIVE_LAT, localAtivacao.getLatitude());
                content.put(DEVICE_ACTIVE_LONG, localAtivacao.getLongitude());
            }
        }

        if (patrocinador != null) {
            Celular cPat = patrocinador.getCelular();
            content.put(SPONSOR_NAME, patrocinador.getNome());
            // DDD and phone are joined with no separator; reading splits after two characters, so
            // the DDD must be exactly two characters long.
            content.put(SPONSOR_PHONE, cPat.getDDD() + cPat.getTelefone());
        }

        /* Saving list of services */
        if (services != null && services.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Service service : services) {
                builder.append(service.name());
                builder.append(",");
            }
            // Drops the trailing comma, e.g. services A and B build "A,B," and then "A,B". A null
            // or empty list writes no SERVICES key.
            builder.deleteCharAt(builder.length() - 1);
            content.put(SERVICES, builder.toString());
        }
        return content;
    }

}
