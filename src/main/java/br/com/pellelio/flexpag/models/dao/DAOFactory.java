/*
 * Maps integer ids to concrete DAO objects, each built with the Context held by a single shared
 * factory instance. getInstance creates that instance on first use under a class-level lock.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.Context;

import br.com.pellelio.flexpag.models.factory.Factory;

public class DAOFactory extends Factory<DAO>{
	private static DAOFactory mUniqueInstance;
	
	private Context mContext;
	
	/**
	 * These numbers serve as lookup keys for createItem and must stay distinct, or the duplicate
	 * case labels will not compile.
	 */
	public static final int DAO_CUSTOMERS = 257;
	public static final int DAO_RECEIPT = 259;
	public static final int DAO_SELLER = 260;
	public static final int DAO_DESC = 261;
	public static final int DAO_GCM = 262;
	public static final int DAO_OPERADORA = 263;
	public static final int DAO_PRODUTOS = 264;
	public static final int DAO_CARTEIRA = 265;
	public static final int DAO_CHIPSENHA = 409;
	
	private DAOFactory(Context context){
		mContext = context;
	}
	
	/**
	 * Only the first caller's context is stored, and contexts passed on later calls are ignored.
	 */
	public static DAOFactory getInstance(Context context){
		if(mUniqueInstance == null){
			synchronized (DAOFactory.class) {
				if(mUniqueInstance == null){
					mUniqueInstance = new DAOFactory(context);
				}
			}
		}
		
		return mUniqueInstance;
	}

	@Override
	protected DAO createItem(int id) {
		DAO dao;
		// Each call constructs a new DAO. An id with no case, including DAO_CUSTOMERS (257),
		// reaches default and throws RuntimeException.
		switch(id){
		case DAO_CHIPSENHA:
			dao = new DAOVendaChipSenha(mContext);
			break;
		case DAO_CARTEIRA:
			dao = new DAOCarteira(mContext);
			break;
		case DAO_PRODUTOS:
			dao = new DAOProdutos(mContext);
			break;
		case DAO_RECEIPT:
			dao = new DAOVenda(mContext);
			break;
		case DAO_SELLER:
			dao = new DAOFlexUser(mContext);
			break;
		case DAO_DESC:
			dao = new DAODescricao(mContext);
			break;
		case DAO_GCM:
			dao = new DAOGCM(mContext);
			break;
		case DAO_OPERADORA:
			dao = new DAOOperadoras(mContext);
			break;
		default:
			throw new RuntimeException("NO DAO FOUNDED!");
		}
		return dao;
	}

}
