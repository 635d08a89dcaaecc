/*
 * Holds JSON field names as string constants so every body built in JSONHelper uses one spelling
 * per field. Each constant's value is the exact name that goes into the JSON, so changing a value
 * changes what is sent, while renaming a constant leaves the output alone. Several names differ
 * from their values, so check the value rather than guessing it from the constant's name.
 */
package com.seltevan.lenovoapp.utils;

public class JSONKey {
	public static final String ADDRESS = "address";
	public static final String APP_UPDATE = "appUpdate";
	/**
	 * getRegistration puts the bank code under this key, not under BANK_CODE.
	 */
	public static final String BANK = "bank";
	public static final String BANK_ACCOUNT = "bankAccount";
	/**
	 * Sent alongside bank in the registration body.
	 */
	public static final String OTHER_BANK = "otherBank";
	public static final String BANK_CODE = "bankCode";
	public static final String BANK_NAME = "bankName";
	public static final String BANK_LIST = "bankList";
	public static final String BIRTHDAY = "birthday";
	public static final String CATEGORY = "category";
	public static final String CHANNELS = "channels";
	/**
	 * Feedback bodies send the message text under this key.
	 */
	public static final String CONTENT = "content";
	public static final String CREATED_DATE = "createdDate";

	public static final String CUSTOMER_EMAIL = "customerEmail";
	public static final String CUSTOMER_IC = "customerIc";
	public static final String CUSTOMER_NAME = "customerName";
	public static final String CUSTOMER_PHONE_NUMBER = "customerPhoneNumber";
	/**
	 * Purchase bodies use customerSex for the buyer; profile updates use SEX instead.
	 */
	public static final String CUSTOMER_SEX = "customerSex";

	public static final String DESCRIPTION = "description";


	public static final String DEALER_CODE = "dealerCode";

	public static final String DEVICE_INFO = "deviceInfo";
	public static final String DEVICE_INFO_CREATED_DATE = "deviceInfoCreatedDate";
	public static final String DEVICE_INFO_DESCRIPTION = "deviceInfoDescription";
	public static final String DEVICE_INFO_DETAILS = "deviceInfoDetails";
	public static final String DEVICE_INFO_DETAILS_FUNCTION = "deviceInfoDetailsFunction";
	/**
	 * The value abbreviates Function to Func, so it does not match the constant's name.
	 */
	public static final String DEVICE_INFO_DETAILS_FUNCTION_DESC = "deviceInfoDetailsFuncDesc";
	public static final String DEVICE_INFO_ID = "deviceInfoId";
	public static final String DEVICE_INFO_IMAGE = "deviceInfoImage";
	public static final String DEVICE_INFO_NAME = "deviceInfoName";
	public static final String DEVICE_INFO_STATUS = "deviceInfoStatus";
	public static final String DEVICE_INFO_TYPE = "deviceInfoType";
	public static final String DEVICE_INFO_TYPE_IMAGE = "deviceInfoTypeImage";
	public static final String DEVICE_INFO_UPDATED_DATE = "deviceInfoUpdatedDate";
	public static final String EMAIL = "email";
	public static final String ERROR = "error";
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MESSAGE = "errorMessage";

	public static final String HQ_ADDRESS = "hqAddress";
	public static final String IC_NUMBER = "icNumber";
	/**
	 * In purchase and stock-in bodies imei is the key inside each imeiList entry object.
	 */
	public static final String IMEI = "imei";
	public static final String IMEI2 = "imei2";
	public static final String IMEI_FAIL_LIST = "imeiFailList";
	/**
	 * imeiList holds objects in purchase and stock-in bodies but plain strings in the IMEI check
	 * body.
	 */
	public static final String IMEI_LIST = "imeiList";
	public static final String IMEI_SUCCESS_LIST = "imeiSuccessList";
	public static final String LENOVO_APP_LIST = "lenovoAppList";
	public static final String LINK = "link";
	/**
	 * Purchase entries carry a model per IMEI with a LENOVO prefix; stock-in puts one model at the
	 * top level.
	 */
	public static final String MODEL = "model";
	public static final String MODEL_LIST = "modelList";
	public static final String MODEL_NAME = "modelName";
	public static final String MODEL_SKU = "modelSku";
	public static final String MODEL_STATUS = "modelStatus";
	public static final String MONTH = "month";
	public static final String NAME = "name";

	public static final String NEWS_CONTENT = "newsContent";
	public static final String NEWS_CONTENT_ZH = "newsContentZh";
	public static final String NEWS_FEED = "newsFeed";
	public static final String NEWS_HEADER = "newsHeader";
	public static final String NEWS_HEADER_ZH = "newsHeaderZh";
	public static final String NEWS_LINK = "newsLink";
	public static final String NEWS_STATUS = "newsStatus";
	/**
	 * The value is newsTime, not newsTimestamp.
	 */
	public static final String NEWS_TIMESTAMP = "newsTime";

	public static final String NEW_PASSWORD = "newPassword";
	public static final String OK = "ok";
	public static final String OPERATION_TIME = "operationTime";
	/**
	 * Change-password bodies put the current password here, beside NEW_PASSWORD.
	 */
	public static final String PASSWORD = "password";
	public static final String PERMISSION = "permission";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String PRODUCT = "product";
	
	/**
	 * Sent as an int with the IMEI check and registration bodies.
	 */
	public static final String APP_VERSION = "appVersion";

	public static final String QUANTITY = "quantity";
	public static final String REGISTRATION = "registration";
	public static final String REGISTRATION_UPDATE = "registrationUpdate";
	public static final String REMARK = "remark";
	public static final String SALES_DATE = "salesDate";
	public static final String SALES_HISTORY = "salesHistory";
	public static final String SALES_ID = "salesId";
	public static final String SALES_IMEI = "salesImei";
	public static final String SALES_MODEL = "salesModel";
	public static final String SALES_MODEL_NAME = "salesModelName";
	public static final String SALES_STATUS = "salesStatus";
	public static final String SALES_SUMMARY = "salesSummary";
	public static final String SALES_TOTAL_MATCH = "salesTotalMatch";
	/**
	 * Registration always sets this to true.
	 */
	public static final String SEND_EMAIL = "sendEmail";
	public static final String SERVICE_CENTER_LIST = "serviceCenterList";
	/**
	 * Profile updates send the gender enum name here, such as "M", only when a gender is given.
	 */
	public static final String SEX = "sex";
	public static final String STATE = "state";
	public static final String STATUS = "status";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String USERNAME = "username";
	/**
	 * Sent in every JSONHelper body except registration and password reset.
	 */
	public static final String UUID = "uuid";

	public static final String YEAR = "year";
	
	
	
}
