package com.symbol.db.util;

/**
 * The Class EKBContracts.
 */
public class EKBContracts {
	
	/** The Constant DATABASE_VERSION. */
	public static final int DATABASE_VERSION = 1;
	
	/** The Constant DATABASE_NAME. */
	public static final String DATABASE_NAME = "ekbAPIManager";

	/** The Constant TABLE_DISABLE. */
	public static final String TABLE_DISABLE = "disable";
	
	/** The Constant KEY_PACKAGE_NAME. */
	public static final String KEY_PACKAGE_NAME = "package_name";
	
	/** The Constant CREATE_TABLE_DISABLE. */
	public static final String CREATE_TABLE_DISABLE = "CREATE TABLE IF NOT EXISTS "+
														TABLE_DISABLE + " (" +
														KEY_PACKAGE_NAME + " TEXT PRIMARY KEY " + ");";
	
	/** The Constant INSERT_INTO_TABLE_DISABLE. */
	public static final String INSERT_INTO_TABLE_DISABLE = "INSERT or IGNORE INTO "+ TABLE_DISABLE +" ("+
															KEY_PACKAGE_NAME + ") VALUES (?)";
	
	/** The Constant DELETE_FROM_TABLE_DISABLE. */
	public static final String DELETE_FROM_TABLE_DISABLE = "DELETE FROM " + 
															TABLE_DISABLE + " WHERE "+ 
															KEY_PACKAGE_NAME + " = ?";
	
	/** The Constant DROP_TABLE_DISABLE. */
	public static final String DROP_TABLE_DISABLE = "DROP TABLE IF EXISTS "+ TABLE_DISABLE;

	/** The Constant TABLE_INPUT_METHOD. */
	public static final String TABLE_INPUT_METHOD = "input_method";
	
	/** The Constant KEY_INPUT_TYPE. */
	public static final String KEY_INPUT_TYPE = "input_type";
	
	/** The Constant KEY_PRIVATE_IME_OPTION. */
	public static final String KEY_PRIVATE_IME_OPTION = "private_ime_option";
	
	/** The Constant CREATE_TABLE_INPUT_METHOD. */
	public static final String CREATE_TABLE_INPUT_METHOD = "CREATE TABLE IF NOT EXISTS "+ 
																TABLE_INPUT_METHOD +" (" +
																KEY_PACKAGE_NAME + " TEXT PRIMARY KEY, "+
																KEY_INPUT_TYPE + " INTEGER, "+
																KEY_PRIVATE_IME_OPTION + " TEXT"+
																");";
	
	/** The Constant INSERT_INTO_TABLE_INPUT_METHOD. */
	public static final String INSERT_INTO_TABLE_INPUT_METHOD = "INSERT or IGNORE INTO "+ TABLE_INPUT_METHOD +" ("+
																KEY_PACKAGE_NAME + ", "+
																KEY_INPUT_TYPE + ", "+
																KEY_PRIVATE_IME_OPTION +
																") VALUES (?,?,?)";
	
	/** The Constant UPDATE_TABLE_INPUT_METHOD. */
	public static final String UPDATE_TABLE_INPUT_METHOD = "UPDATE "+ TABLE_INPUT_METHOD +" SET "+ 
															  KEY_INPUT_TYPE + " = ?, "+ 
															  KEY_PRIVATE_IME_OPTION + " = ? WHERE "+KEY_PACKAGE_NAME + " = ?";
	
	/** The Constant DELETE_FROM_TABLE_INPUT_METHOD. */
	public static final String DELETE_FROM_TABLE_INPUT_METHOD = "DELETE FROM "+ TABLE_INPUT_METHOD + " WHERE "+KEY_PACKAGE_NAME + " = ?";
	
	/** The Constant DROP_TABLE_INPUT_METHOD. */
	public static final String DROP_TABLE_INPUT_METHOD = "DROP TABLE IF EXISTS "+ TABLE_INPUT_METHOD;
	
}
