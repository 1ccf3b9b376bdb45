/*
 * Parses a JSON reply whose data field is encrypted: parse fills the fields, and the getters read
 * them back afterwards.
 */
package cn.jiguang.verifysdk.auth.carrier;

import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
    int resultCode=-1;
    String resultMessage;
    String data;
    String accessCode;
    String operatorType;
    ArrayList<String> urls = new ArrayList<>();

    public int getResultCode() {
        return resultCode;
    }

    public void parse(String responseData,String aesKey) {
        try {
            JSONObject resultJson= new JSONObject(responseData);
            // optInt yields 0 when result is absent, so such a reply follows the success branch
            // below.
            resultCode = resultJson.optInt("result");
            resultMessage = resultJson.optString("msg");
            data = resultJson.optString("data");
            // Decryption runs before the code is checked, so a failure here ends parsing for every
            // code, leaving only resultCode, resultMessage and data set.
            String resultJsonData = CryptoUtils.decrypt(data,aesKey);
            if (resultCode == 0) {
                JSONObject resultDataJson = new JSONObject(resultJsonData);
                accessCode = resultDataJson.optString("accessCode");
                operatorType = resultDataJson.optString("operatorType");
                
            } else if (resultCode == 30002) {
                JSONObject resultDataJson = new JSONObject(resultJsonData);
                JSONArray urlArray = resultDataJson.optJSONArray("urls");
                for (int i = 0; i < urlArray.length(); i++) {
                    // URLs are appended, so parsing twice into one object accumulates them.
                    urls.add(urlArray.optString(i));
                }
            }
        }catch(Throwable e){
            Logger.error("JVerificationInterface","parseResponse:"+e.getMessage());
        }
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }
}
