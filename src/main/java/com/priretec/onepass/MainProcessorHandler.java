/*
 * Routes results returned to MainProcessor, using msg.what as the request code and the bundle's
 * resultCode as the outcome. For request codes 3502, 3503 and 3501, a RESULT_OK bundle is handed
 * to the enroll, authenticate or bsPermit sub-processor, and any other result is delivered
 * straight to the caller as an error. For 10001, the result is delivered directly on both paths.
 * Unknown request codes are only logged.
 */
package com.priretec.onepass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

/**
 * OPMainProcessor 의 요청 결과를 처리하는 handler
 */
class MainProcessorHandler extends OPHandler {
  /**
   * Processor whose sub-processors and delivery helpers every branch reaches through static
   * accessors.
   */
  final MainProcessor owner;

    public MainProcessorHandler(MainProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
  public void handleMessage(Message msg)
  {
    String tag = DisplayPNGCharacteristicsDescriptors.xorDecode("");
    String methodName = DiscoveryProcessor.decodeString("");
    OnePassLogger.d("OPMainProcessor", tag, methodName);
    
    int requestCode = msg.what;
    Bundle b = msg.getData();

    // resultCode is compared with Activity.RESULT_OK, so it holds an Activity-style result, while
    // the separate errorCode key carries the library's own code.
    int resultCode = b.getInt("resultCode");
    tag = DisplayPNGCharacteristicsDescriptors.xorDecode("");
    methodName = DiscoveryProcessor.decodeString("");
    String log = new StringBuilder()
            .insert(0, methodName)
            .append(resultCode)
            .toString();
    OnePassLogger.i("OPMainProcessor", tag, log);
    
    switch(requestCode)
    {
      case 3502:
      {
        if (resultCode == Activity.RESULT_OK) {
          MainProcessor.getEnrollProcessor(this.owner).handleResult(requestCode, resultCode, b);
        }
        else {
          int errorCode = b.getInt("errorCode");
          String errorMessage = b.getString("message");
          String resultData = b.getString(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
          // The failure paths are tried in order: attached result data wins, then the 200241 code
          // with its own message string, then a plain error.
          if (resultData != null && !resultData.isEmpty()) {
            MainProcessor.deliverResult(this.owner, errorCode, errorMessage,
                    MainProcessor.buildResultData(this.owner, resultData));
          }
          else if (errorCode == 200241) {
            MainProcessor.deliverResultMessage(this.owner, errorCode,
                    b.getString(DiscoveryProcessor.decodeString("")));
          }
          else {
            MainProcessor.deliverResult(this.owner,errorCode, errorMessage, null);
          }
        }
      }
      break;
      
      case 3503:
      {
        if (resultCode == Activity.RESULT_OK) {
          MainProcessor.getAuthenticateProcessor(this.owner).onActivityResult(requestCode, resultCode, b);
        }
        else {
          DisplayPNGCharacteristicsDescriptors.xorDecode("");
          int errorCode = b.getInt("errorCode");
          // An authentication failure reports only the error code, with no message or data.
          MainProcessor.deliverResult(this.owner,errorCode,null, null);
        }
      }
      break;
      
      case 3501:
      {
        if (resultCode == Activity.RESULT_OK) {
          MainProcessor.getBsPermitProcessor(this.owner).onActivityResult(requestCode, resultCode, b);
        }
        else {
          int errorCode = b.getInt("errorCode");
          String errorMessage = b.getString("message");
          MainProcessor.deliverResult(this.owner,errorCode, errorMessage, null);

        }
      }
      break;

      case 10001: {
        if (resultCode == Activity.RESULT_OK) {
          int errorCode = b.getInt("resultCode");
          b.getString("message");
          if (errorCode == 101200) {
            // Success is delivered as a bundle result with 101200 and no bundle.
            MainProcessor.deliverResultBundle(this.owner, 101200, (Bundle) null);
          }
          else{
            MainProcessor.deliverResult(this.owner,errorCode, null, null);
          }
        }
        else {
          // On a non-OK result, the Activity-style resultCode itself is delivered as the error
          // code.
          MainProcessor.deliverResult(this.owner,resultCode, null, null);
        }
      }
      break;

      default:
        break;
    }

    tag = DiscoveryProcessor.decodeString("");
    methodName = DisplayPNGCharacteristicsDescriptors.xorDecode("");
    OnePassLogger.d("OPMainProcessor", tag, methodName);    
  }
}
