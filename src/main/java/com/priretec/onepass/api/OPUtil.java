package com.priretec.onepass.api;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;

/**
 * Utility API 클래스입니다.
 */
public class OPUtil {

    private static final String TAG = "OPUtil";

    /**
     * OPUtil에서 AppID를 추출합니다.
     *
     * @param context 호출한 Activity의 Context
     * @return AppID(String), 실패 시 null
     */
    public static String getAppID(Context context) {
        try {
            return UAFFacetID.computeFacetId(context);
        } catch (Exception e) {
            OnePassLogger.e(TAG, StatusReport.decode("")
                    , ObjectCheck.xorDecode("") + e);
        }
        return null;
    }

    /**
     * OPUtil에서 DeviceID를 추출합니다.
     *
     * @param context 호출한 Activity의 Context
     * @return DeviceID(String)
     */
    public static String getDeviceID(Context context) {
        return OPDeviceManager.getDeviceID(context);
    }

    /**
     * OPUtil에서 serviceTranID를 생성합니다.
     *
     * @return serviceTranID(String)
     */
    public static String getServiceTranID() {
        return new OPRandomKeyGenerator().nextNumberKey();
    }

    /**
     * OnePass SDK 내부에서 사용하는 Device ID를 변경합니다.
     *
     * @param deviceId 설정할 Device ID
     * @param context Application Context
     */
    public static void setDeviceID(String deviceId, Context context) {
        OnePassLogger.i(TAG, StatusReport.decode(""),
                ObjectCheck.xorDecode("") + deviceId);
        
        OPDeviceManager.setDeviceID(deviceId, context);
    }
}
