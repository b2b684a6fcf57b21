/*
 * Groups receipt data by day and maps a receipt status to its icon. Each grouping method walks its
 * input in order, turns each entry's timestamp into a day string with Utils.getData, parses it
 * back with the dd/MM/yy pattern, and starts a new group whenever the day differs from the
 * previous entry's. The day string is the map key. The movement version first loads unsent
 * VendaChipSenha records from the local DAO and puts them ahead of the statement's movements.
 * getKeys and getKeysForMovimentacao then list a map's keys newest day first.
 */
package br.com.pellelio.flexpag.utils;

import android.content.Context;

import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.Extrato;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.MovimentacaoD200;
import br.com.pellelio.api.models.classes.MovimentacaoTipo;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * UtilReceipt
 * Classe que controla os comprovantes, e os métodos de acordo com seus atributos;
 *
 * @class UtilReceipt
 */
public abstract class UtilReceipt {

    public final static int DIALOG = 0x81;

    /**
     * Any status other than these three leaves id at 0, which is not a valid resource id. A null
     * status throws NullPointerException at the switch.
     */
    public static int getImageFromStatus(ComprovanteStatus status) {
        int id = 0;
        switch (status) {
            case DISPONIVEL:
                id = R.drawable.ic_extrato_disponivel;
                break;
            case CANCELADO:
                id = R.drawable.ic_extrato_cancelado;
                break;
            case PAGO:
                id = R.drawable.ic_extrato_pago;
                break;
        }
        return id;
    }

    /**
     * Returns null for null data and an empty map for an empty list. Sales are grouped by runs, so
     * consecutive sales with the same day share one list. The input is therefore expected to be
     * ordered by day, and input order is kept within a group. A sale whose day fails to parse is
     * only logged and joins no group.
     */
    public static HashMap<String, List<Venda>> getHashMap(List<Venda> data) {
        HashMap<String, List<Venda>> hashMap = null;

        if (data != null) {
            hashMap = new HashMap<>();

            List<Venda> vendas = new ArrayList<>();
            String key = null;
            Date date_old = null;

            for (Venda venda : data) {
                Calendar calendar = venda.getComprovante().getData();
                String day = Utils.getData(calendar);
                Date date_funcao;

                try {
                    date_funcao = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(day);

                    if (date_old != null) {
                        // Comparing the parsed Dates ignores the time of day, so sales at
                        // different hours of one day stay together. On a change of day, the
                        // finished list is stored under the previous key.
                        if (date_old.compareTo(date_funcao) != 0) {
                            hashMap.put(key, vendas);
                            vendas = new ArrayList<>();
                        }
                    }

                    key = day;
                    date_old = date_funcao;
                    vendas.add(venda);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // The loop stores a group only when the next day begins, so the last open group is
            // stored here. key is still null only if no sale parsed.
            if (key != null)
                hashMap.put(key, vendas);
        }

        return hashMap;
    }

    /**
     * Unlike the Venda version, this never returns null; it returns an empty map when there are no
     * unsent records and no movements.
     */
    public static HashMap<String, List<Movimentacao>> getHashMap(Context context, Extrato data) {
        HashMap<String, List<Movimentacao>> hashMap = new HashMap<>();
        List<Movimentacao> movimentacoes1 = new ArrayList<>();

        DAOVendaChipSenha dao = (DAOVendaChipSenha) DAOFactory.getInstance(context)
                .getFactory(DAOFactory.DAO_CHIPSENHA);
        // Each row whose enviado column is 0 becomes a D200 movement with status DISPONIVEL. It
        // takes the row's receipt date, its description and its net total as value, and the row
        // itself is attached.
        List<VendaChipSenha> vendasAnteriores = dao.getAllFrom(
                "enviado=?", new String[]{"0"});
        if (vendasAnteriores != null && vendasAnteriores.size() > 0) {
            for (VendaChipSenha vcs : vendasAnteriores) {
                MovimentacaoD200 m = new MovimentacaoD200();
                m.setData(vcs.getComprovante().getData());
                m.setDescricao(vcs.getDescricao());
                m.setStatus(ComprovanteStatus.DISPONIVEL);
                m.setTipo(MovimentacaoTipo.D200);
                m.setValor(vcs.getValorTotalLiquido());
                m.setVendaChipSenha(vcs);
                movimentacoes1.add(m);
            }
        }

        if (data != null) {
            // Pending sales come first; a day that appears again later is merged into the group
            // already stored for it.
            movimentacoes1.addAll(data.getMovimentacoes());
        }

        if (movimentacoes1.size() > 0) {
            List<Movimentacao> movimentacoes = new ArrayList<>();
            String key = null;
            Date date_old = null;

            for (Movimentacao movimentacao : movimentacoes1) {
                Calendar calendar = movimentacao.getData();
                String day = Utils.getData(calendar);
                Date date_funcao;

                try {
                    date_funcao = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(day);
                    if (date_old != null) {
                        if (date_old.compareTo(date_funcao) != 0) {
                            // Each finished day is sorted newest first by full timestamp, because
                            // one day's list can hold pending records and statement movements from
                            // separate runs.
                            Collections.sort(movimentacoes, new Comparator<Movimentacao>() {
                                @Override
                                public int compare(Movimentacao lhs, Movimentacao rhs) {
                                    Date data1 = lhs.getData().getTime();
                                    Date data2 = rhs.getData().getTime();

                                    return data2.compareTo(data1);
                                }
                            });
                            hashMap.put(key, movimentacoes);
                            movimentacoes = new ArrayList<Movimentacao>();
                            // Example: pending items on day A, then statement items on days B and
                            // A. Run A is stored, then run B is stored, and the second run of A
                            // starts from the stored A list, so map[A] ends up with every A item.
                            if (hashMap.containsKey(day))
                                movimentacoes.addAll(hashMap.get(day));
                        }
                    }

                    key = day;
                    date_old = date_funcao;
                    movimentacoes.add(movimentacao);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            if (key != null) {
                Collections.sort(movimentacoes, new Comparator<Movimentacao>() {
                    @Override
                    public int compare(Movimentacao lhs, Movimentacao rhs) {
                        Date data1 = lhs.getData().getTime();
                        Date data2 = rhs.getData().getTime();

                        return data2.compareTo(data1);
                    }
                });
                hashMap.put(key, movimentacoes);
            }
        }

        return hashMap;
    }

    /**
     * Parses each key with dd/MM/yy and sorts newest first, because day-first strings do not sort
     * by date as text. Every key must parse with that pattern.
     */
    public static List<String> getKeys(HashMap<String, List<Venda>> mReceipts) {
        List<String> keys = new ArrayList<>();
        Iterator<String> keysIterator = mReceipts.keySet().iterator();

        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            keys.add(key);
        }

        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Date data1 = null;
                Date data2 = null;
                try {
                    data1 = new SimpleDateFormat("dd/MM/yy").parse(lhs);
                    data2 = new SimpleDateFormat("dd/MM/yy").parse(rhs);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return data2.compareTo(data1);
            }
        });

        return keys;
    }

    /**
     * Same ordering as getKeys, for the map built by getHashMap(Context, Extrato).
     */
    public static List<String> getKeysForMovimentacao(HashMap<String, List<Movimentacao>> mReceipts) {
        List<String> keys = new ArrayList<>();
        Iterator<String> keysIterator = mReceipts.keySet().iterator();

        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            keys.add(key);
        }

        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Date data1 = null;
                Date data2 = null;
                try {
                    data1 = new SimpleDateFormat("dd/MM/yy").parse(lhs);
                    data2 = new SimpleDateFormat("dd/MM/yy").parse(rhs);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return data2.compareTo(data1);
            }
        });

        return keys;
    }
}
