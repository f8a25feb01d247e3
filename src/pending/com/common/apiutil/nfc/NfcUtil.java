/*
 * Forwards NFC and M1 card calls to a class loaded at run time from the system package
 * com.common.service, so this class only relays arguments and results. The constructor runs once,
 * on the first getInstance call. It checks that the package is a system app, builds a package
 * context for it and creates one instance of its com.telpo.nfc.NfcUtil class. Each public method
 * then looks up the same-named method on that instance by reflection and invokes it, through the
 * shared static fields. When loading fails those fields stay null, so calls print a
 * NoClassObjectsException trace and return -1, null or false.
 */
package com.common.apiutil.nfc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException;
import com.common.apiutil.nfc.exception.WrongParamException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NfcUtil {
	private static NfcUtil nfcUtil;
	/**
	 * Last context passed to getInstance. Only the value present when StateHolder first
	 * initializes is read, by the constructor; later values are stored but not used.
	 */
	private static Context context;
	/**
	 * Instance of the service package's NfcUtil class that the forwarded calls target; null if the
	 * constructor returned early or failed before creating it.
	 */
	private static Object nfcObject;
	/**
	 * Class of that instance, loaded through the service package's class loader; when it is null,
	 * getMethod throws the NullPointerException that each method catches.
	 */
	private static Class nfcClass;
	/**
	 * Context of the service package; selectCard and selectCardUID reuse its class loader to reach
	 * the service's own SelectCardReturn class.
	 */
	private static Context serviceContext;
	
	/**
	 * Runs from StateHolder's initializer, so getInstance must set context first; a null context
	 * makes getPackageManager throw NullPointerException, which lands in the last catch.
	 */
	private NfcUtil(){
		SystemUtil.releaseReflectionLimit();
		try {
			// The service package must carry the system-app flag, otherwise the constructor
			// returns with all fields null. If the package is not installed, getApplicationInfo
			// throws NameNotFoundException instead, with the same outcome.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) return;
			// CONTEXT_INCLUDE_CODE gives the returned context a class loader for the package's
			// code; CONTEXT_IGNORE_SECURITY allows this for a package that runs under another user
			// ID.
			serviceContext = context.createPackageContext("com.common.service",  Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader cLoader = serviceContext.getClassLoader();
			nfcClass = cLoader.loadClass("com.telpo.nfc.NfcUtil");
			// Needs an accessible no-argument constructor on the service class. If this step
			// fails, nfcClass is set but nfcObject stays null, so later invoke calls on instance
			// methods throw NullPointerException.
			nfcObject = nfcClass.newInstance();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	
	/**
	 * Holder idiom: the JVM initializes StateHolder, and so runs the constructor, only on its
	 * first access inside getInstance, exactly once.
	 */
	private static class StateHolder{
		private final static NfcUtil INSTANCE = new NfcUtil();
	}
	
	/**
	 * 单例模式获取实例
	 * */
	public synchronized static final NfcUtil getInstance(Context ctx){
		// Set before the holder is touched so that the first call's context reaches the
		// constructor. Later calls only overwrite this field and get the instance already built,
		// so the service is not loaded again.
		context = ctx;
		return StateHolder.INSTANCE; 
	}
	
	/**
	 * 设置是否在系统日志中显示信息
	 * @param value 是否显示，true表示显示，false表示不显示
	 * */
	public synchronized static void setLogShow(boolean value){
		// Static, so it locks the NfcUtil class rather than the instance that the instance methods
		// lock. Called before getInstance, it finds nfcClass null and only prints the
		// NoClassObjectsException trace.
		try {
			Method method = nfcClass.getMethod("setLogShow", boolean.class);
			method.invoke(nfcObject, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	/**
	 * 初始化串口, 该方法将查找并加载NFC服务，请确保已安装该服务
	 * */
	public synchronized void initSerial() {
		// The forwarding methods follow this pattern: look up the service method by name and exact
		// parameter types, invoke it on nfcObject, and print any reflective failure. A signature
		// mismatch on the service side shows up only as a printed NoSuchMethodException.
		try {
			Method method = nfcClass.getMethod("initSerial");
			method.invoke(nfcObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	/**
	 * 初始化串口, 该方法将查找并加载NFC服务，请确保已安装该服务
	 * @param port 串口号
	 * @param baudrate 波特率
	 * */
	public synchronized void initSerial(String port, int baudrate) {
		try {
			Method method = nfcClass.getMethod("initSerial", String.class, int.class);
			method.invoke(nfcObject, port, baudrate);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	/**
	 * 关闭串口
	 * */
	public synchronized void destroySerial(){
		try {
			Method method = nfcClass.getMethod("destroySerial");
			method.invoke(nfcObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	/**
	 * 查看NFC服务的版本号
	 * @return 版本号，失败时返回-1
	 * */
	public synchronized int checkVersion() {
		try {
			Method method = nfcClass.getMethod("checkVersion");
			// The cast unboxes the returned Integer; a null return throws NullPointerException
			// here, which is caught and ends in -1 like any other failure.
			return (int) method.invoke(nfcObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 选卡超级SIM卡接口（适用于选SAM卡），需要在串口初始化完成后再调用
	 * @return 返回卡的属性
	 * */
	public synchronized byte[] selectCardSuperSim() {
		try {
			Method method = nfcClass.getMethod("selectCardSuperSim");
			return (byte[]) method.invoke(nfcObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 面向CLASS B和CLASS A的CPU卡和SAM卡；发送APDU指令,完成与CLASS B 或CLASS A的CPU卡/SAM卡的数据交换,需要在调用此方法之前调用selectCard方法
	 * @param apdu apdu数据
	 * @param apduLen apdu数据长度
	 * @return 返回卡片的响应数据，失败时返回null
	 * */
	public synchronized byte[] sendAPDU(byte[] apdu, int apduLen) {
		try {
			Method method = nfcClass.getMethod("sendAPDU", byte[].class, int.class);
			// Both arguments go to the service unchanged; nothing here ties apduLen to
			// apdu.length.
			return (byte[]) method.invoke(nfcObject, apdu, apduLen);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 对于CPU卡和SAM卡，支持Class A和Class B，根据协议自动选择Class A或Class B，完成寻卡和ATR/ATS操作，返回卡的类型和卡序列号
	 * @return 返回SelectCardReturn类型的卡信息，失败时返回null
	 * */
	@SuppressWarnings("unchecked")
	public synchronized SelectCardReturn selectCard() {
		try {
			// The service returns its own SelectCardReturn, defined by another class loader, so it
			// cannot be cast to the local type. Its values are copied across through its getters
			// into this local object instead.
			SelectCardReturn result = new SelectCardReturn();
			Method method = nfcClass.getMethod("selectCard");
			method.setAccessible(true);
			// If the service returns null, invoking the getters on it throws NullPointerException,
			// which ends in the NoClassObjectsException branch and a null result.
			Object obj = method.invoke(nfcObject);
			Class<?> clazz = serviceContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
			Method method_getCardType = clazz.getMethod("getCardType");
			Method method_getCardNum = clazz.getMethod("getCardNum");
			method_getCardNum.setAccessible(true);
			// The card type crosses class loaders by name: the service's value is turned into a
			// string and matched with CardTypeEnum.valueOf. The service's constant names must
			// therefore equal the local ones, and an unmatched name throws
			// IllegalArgumentException.
			result.setCardType(CardTypeEnum.valueOf(String.valueOf(method_getCardType.invoke(obj))));
			result.setCardNum((byte[]) method_getCardNum.invoke(obj));
			return result;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 对于CPU卡和SAM卡，支持Class A和Class B，根据协议自动选择Class A或Class B，完成寻卡和ATR/ATS操作,返回卡的类型和卡序列号（底层自行调用M1_CLOSE_CARD实现，应用层不用调用M1_CLOSE_CARD方法）
	 * @return 返回SelectCardReturn类型的卡信息，失败时返回null
	 * */
	@SuppressWarnings("unchecked")
	public synchronized SelectCardReturn selectCardUID() {
		try {
			SelectCardReturn result = new SelectCardReturn();
			Method method = nfcClass.getMethod("selectCardUID");
			method.setAccessible(true);
			Object obj = method.invoke(nfcObject);
			Class<?> clazz = serviceContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
			Method method_getCardType = clazz.getMethod("getCardType");
			Method method_getCardNum = clazz.getMethod("getCardNum");
			method_getCardNum.setAccessible(true);
			// Same name-based enum conversion as in selectCard, but this method has no catch for
			// Exception, so an IllegalArgumentException from an unmatched name reaches the caller.
			result.setCardType(CardTypeEnum.valueOf(String.valueOf(method_getCardType.invoke(obj))));
			result.setCardNum((byte[]) method_getCardNum.invoke(obj));
			return result;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * M1卡认证块
	 * @param block_id 需要认证的块号
	 * @param key_type 认证使用的密钥类型
	 * @param key_value 认证使用的密钥值
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_AUTHENTICATE(int block_id, int key_type, byte[] key_value) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_AUTHENTICATE", int.class, int.class, byte[].class);
			return (boolean) method.invoke(nfcObject, block_id, key_type, key_value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Service exceptions are matched on the text of toString, which begins with the class
			// name, because classes from the service's loader cannot be caught as the local types.
			// Only WrongParamException is rethrown here; other service failures are printed and
			// give false.
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 写M1卡的块数据
	 * @param real_block_id 需要写的块号
	 * @param block_value 要写入的数据
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_WRITE_BLOCK(int real_block_id, byte[] block_value) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_WRITE_BLOCK", int.class, byte[].class);
			return (boolean) method.invoke(nfcObject, real_block_id, block_value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 读M1卡的块数据
	 * @param real_block_id 需要读的块号
	 * @return 返回读出的数据
	 * */
	public synchronized byte[] M1_READ_BLOCK(int real_block_id)  throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_READ_BLOCK", int.class);
			return (byte[]) method.invoke(nfcObject, real_block_id);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 初始化钱包块
	 * @param block_id 需要写的块号
	 * @param l_value 初始化值
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_INIT_WALLET(int block_id, int l_value) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_INIT_WALLET", int.class, int.class);
			return (boolean) method.invoke(nfcObject, block_id, l_value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 读钱包
	 * @param block_id 需要读的块号
	 * @return 返回读出的数据
	 * */
	public synchronized Long M1_READ_WALLET(int block_id) throws WrongParamException, ReadWalletMoneyWrongException, NotInitWalletException {
		try {
			Method method = nfcClass.getMethod("M1_READ_WALLET", int.class);
			// The service's Long is returned as is, so null can mean a null from the service or a
			// failure in this wrapper.
			return (Long) method.invoke(nfcObject, block_id);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// This is the only method that maps three service exceptions to local ones. If none
			// match, throwException only prints, and this method returns null.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
		
	/**
	 * 写钱包
	 * @param block_id 需要写的块号
	 * @param l_value 数值
	 * @param block_model 块号模式
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_WRITE_WALLET(int block_id, int l_value, int block_model) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_WRITE_WALLET", int.class, int.class, int.class);
			return (boolean) method.invoke(nfcObject, block_id, l_value, block_model);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 转换钱包
	 * @param block_id 需要转换的块号
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_TRANSFER(int block_id) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_TRANSFER", int.class);
			return (boolean) method.invoke(nfcObject, block_id);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 恢复钱包
	 * @param block_id 需要恢复的块号
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_RESTORE(int block_id) throws WrongParamException {
		try {
			Method method = nfcClass.getMethod("M1_RESTORE", int.class);
			return (boolean) method.invoke(nfcObject, block_id);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(e.getTargetException().toString().contains("WrongParamException")){
				throw new WrongParamException();
			}
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 关闭M1卡
	 * @return 返回操作成功或失败
	 * */
	public synchronized boolean M1_CLOSE_CARD() {
		try {
			Method method = nfcClass.getMethod("M1_CLOSE_CARD");
			// Declares no checked exceptions, so every service exception, WrongParamException
			// included, is only printed and reported as false.
			return (boolean) method.invoke(nfcObject);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * 将十六进制格式的字符串转换成byte用于发送指令给卡
	 * @param s 十六进制字符串
	 * @return byte数组格式
	 * */
	public synchronized static byte[] toBytes(String s) {
		try {
			Method method = nfcClass.getMethod("toBytes", String.class);
			// These static helpers still run on the service instance, so the service must be
			// loaded through getInstance first; before that they return null.
			return (byte[]) method.invoke(nfcObject, s);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 将byte数组转换成十六进制字符串用于显示
	 * @param buffer byte数组
	 * @return 转换后的十六进制字符串
	 * */
	public synchronized static String toHexString(byte[] buffer) {
		try {
			Method method = nfcClass.getMethod("toHexString", byte[].class);
			// The cast makes the array a single argument of the varargs invoke, matching the one
			// byte[] parameter looked up above.
			return (String) method.invoke(nfcObject, (Object)buffer);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 合并byte数组
	 * @param A 数组1
	 * @param B 数组2
	 * @return 返回byte数组
	 * */
	public synchronized static byte[] merge(byte[] A, byte[] B) {
		try {
			Method method = nfcClass.getMethod("merge", byte[].class, byte[].class);
			return (byte[]) method.invoke(nfcObject, A, B);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
	
	/**
	 * 异常处理方法，将服务端抛出的异常转换为本地异常
	 * @param e 反射调用时捕获的异常
	 * @throws WrongParamException
	 * @throws NotInitWalletException
	 * @throws ReadWalletMoneyWrongException
	 * */
	private void throwException(InvocationTargetException e) throws WrongParamException, NotInitWalletException, ReadWalletMoneyWrongException {
		// The checks run in a fixed order on the same text, so a message naming more than one of
		// these exceptions maps to the first match, with WrongParamException taking precedence.
		if(e.getTargetException().toString().contains("WrongParamException")){
			throw new WrongParamException();
		} else if(e.getTargetException().toString().contains("ReadWalletMoneyWrongException")){
			throw new ReadWalletMoneyWrongException();
		} else if(e.getTargetException().toString().contains("NotInitWalletException")){
			throw new NotInitWalletException();
		} else {
			// With no match, the service's own exception is printed and the method returns
			// normally, leaving the caller to fall through to its default result.
			e.getTargetException().printStackTrace();
		}
	}
}
