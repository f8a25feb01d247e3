/*
 * Defines the integer codes for EMV transaction outcomes, plus a small set of confirmation codes.
 * Success-type results are positive offsets from a base of 200 and error-type results are negative
 * offsets from -200, so the sign alone splits them. Every OK-band value lies between 201 and 217,
 * and every error value between -201 and -235. The three confirmation codes are 1, -1 and -2,
 * which sit outside both bands, so none of them equals a result code. The class holds only
 * constants and has no behaviour.
 */
package com.melvelia.basesdk.device.emv;

/**
 * Works only as a namespace of static constants; it has no instance state, so creating an instance
 * gives a caller nothing.
 */
public class EmvConstants {
	/**
	 * Both bases are private, so callers see only the derived codes. Every public result code
	 * below is built from one of these two lines, so moving a band means editing only here.
	 */
	private static final int EMV_Result_OK_BASE                       =   200;
	/**
	 * Error codes subtract their offset from this base, so a larger offset gives a more negative
	 * value; for example EMV_Result_ERR_BASE-2 is -202.
	 */
	private static final int EMV_Result_ERR_BASE                      =  -200;
	/**
	 * Approve and decline codes fall in opposite bands: offline approve is 200+1 = 201 and offline
	 * decline is -200-2 = -202. A caller testing result > 0 therefore treats every approve, wait
	 * or prompt code as non-error.
	 */
	public static final int EMV_Result_OfflineApprove                 =  EMV_Result_OK_BASE+1;
	public static final int EMV_Result_OfflineDecline                 =  EMV_Result_ERR_BASE-2;
	public static final int EMV_Result_OnlineApprove                  =  EMV_Result_OK_BASE+2;
	public static final int EMV_Result_OnlineDecline                  =  EMV_Result_ERR_BASE-3;
	public static final int EMV_Result_OnlineWait                     =  EMV_Result_OK_BASE+3;

	public static final int EMV_Result_UserSelect                     =  EMV_Result_OK_BASE+4;

	public static final int EMV_Result_ShowRandNum                    =  EMV_Result_OK_BASE+5;
	public static final int EMV_Result_DispLog                        =  EMV_Result_OK_BASE+8;

	public static final int EMV_Result_IccEasyFlow                    =  EMV_Result_OK_BASE+12;
	public static final int EMV_Result_ReadECBalance                  =  EMV_Result_OK_BASE+13;
	public static final int EMV_Result_TransOK_ARPCErr                =  EMV_Result_OK_BASE+14;
	public static final int EMV_Result_ICCNoCapk                      =  EMV_Result_OK_BASE+15;
	/**
	 * Offsets here run 11, 10, 9 downward, and 16 is declared after 17. Even so, every offset from
	 * 1 to 17 is used exactly once, so a new OK code must take 18 or higher to stay unique.
	 */
	public static final int EMV_Result_TransOfflineApprove            =  EMV_Result_OK_BASE+11;
	public static final int EMV_Result_TransOnlineApprove             =  EMV_Result_OK_BASE+10;
	public static final int EMV_Result_ReadLogEnd                     =  EMV_Result_OK_BASE+9;
	public static final int EMV_Result_PAYWAVEIUPTRYAGAIN             =  EMV_Result_OK_BASE+17;
	public static final int EMV_Result_OfflineNotSupport              =  EMV_Result_OK_BASE+16;
	public static final int EMV_Result_NeedRefer                      =  EMV_Result_OK_BASE+6;
	public static final int EMV_Result_NeedReversal                   =  EMV_Result_OK_BASE+7;

	/**
	 * Error offsets cover 1 to 35 with none repeated, giving -201 for this code down to -235 for
	 * EMV_Result_Script72TimeOut. A new error code needs offset 36 or more.
	 */
	public static final int EMV_Result_PSENotFoundErr                 =  EMV_Result_ERR_BASE-1;
	public static final int EMV_Result_IccDataFormatErr               =  EMV_Result_ERR_BASE-4;
	public static final int EMV_Result_IccCommandErr                  =  EMV_Result_ERR_BASE-5;
	public static final int EMV_Result_IccReturnErr                   =  EMV_Result_ERR_BASE-6;
	public static final int EMV_Result_NoAppSelErr                    =  EMV_Result_ERR_BASE-7;
	public static final int EMV_Result_IccDataRedundErr               =  EMV_Result_ERR_BASE-8;
	public static final int EMV_Result_CancelTransErr                 =  EMV_Result_ERR_BASE-10;
	public static final int EMV_Result_CardBlockErr                   =  EMV_Result_ERR_BASE-11;
	/**
	 * Offset 9 is declared after 10 and 11, and offset 25 comes before 24 further down.
	 * Declaration order has no effect on the values, so look a code up by its expression, not its
	 * position.
	 */
	public static final int EMV_Result_NotAcceptErr                   =  EMV_Result_ERR_BASE-9;
	public static final int EMV_Result_AppTimeOutErr                  =  EMV_Result_ERR_BASE-12;
	public static final int EMV_Result_NeedMagCardErr                 =  EMV_Result_ERR_BASE-13;
	public static final int EMV_Result_AppBlockErr                    =  EMV_Result_ERR_BASE-14;
	public static final int EMV_Result_InitAppNotAcceptErr            =  EMV_Result_ERR_BASE-15;
	public static final int EMV_Result_AppSelectTryAgainErr           =  EMV_Result_ERR_BASE-16;
	public static final int EMV_Result_NoLogErr                       =  EMV_Result_ERR_BASE-17;
	public static final int EMV_Result_CDAFormatErr                   =  EMV_Result_ERR_BASE-18;
	public static final int EMV_Result_TransOnlineDeclineErr          =  EMV_Result_ERR_BASE-19;
	public static final int EMV_Result_TransOfflineDeclineErr         =  EMV_Result_ERR_BASE-20;
	public static final int EMV_Result_TransTerminateErr              =  EMV_Result_ERR_BASE-21;
	public static final int EMV_Result_TransNotAcceptErr              =  EMV_Result_ERR_BASE-22;
	public static final int EMV_Result_UsePbocErr                     =  EMV_Result_ERR_BASE-23;
	public static final int EMV_Result_AppExpiredErr                  =  EMV_Result_ERR_BASE-25;
	public static final int EMV_Result_AppEffectErr                   =  EMV_Result_ERR_BASE-24;
	public static final int EMV_Result_ECNotSupportErr                =  EMV_Result_ERR_BASE-26;
	public static final int EMV_Result_ECLoadErr                      =  EMV_Result_ERR_BASE-27;
	public static final int EMV_Result_FixedAidAbsentErr              =  EMV_Result_ERR_BASE-28;
	public static final int EMV_Result_QpbocReadLastLogErr            =  EMV_Result_ERR_BASE-29;
	public static final int EMV_Result_EcLackBalanceErr               =  EMV_Result_ERR_BASE-30;
	public static final int EMV_Result_QpbocDDAAuthFail               =  EMV_Result_ERR_BASE-31;
	public static final int EMV_Result_QpbocNoCard                    =  EMV_Result_ERR_BASE-32;
	public static final int EMV_Result_QpbocMoreCards                 =  EMV_Result_ERR_BASE-33;
	public static final int EMV_Result_QpbocAuthNoPerformed           =  EMV_Result_ERR_BASE-34;
	public static final int EMV_Result_Script72TimeOut                =  EMV_Result_ERR_BASE-35;

	/**
	 * These confirmation codes are small literals tied to neither base: 1 is below 201, and -1 and
	 * -2 are above -201, so none of them can collide with a result code.
	 */
	public static final int App_Confirm_OK                            =  1;
	public static final int App_Confirm_Cancel                        = -1;
	public static final int App_Confirm_Failure                       = -2;
}
