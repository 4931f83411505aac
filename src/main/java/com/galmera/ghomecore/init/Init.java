/*
 * Sets up a session secret with the server in two chained asynchronous requests. It fetches an RSA
 * public key, encrypts a fresh random key and the device id with it, and posts the result to the
 * handshake path. It then decrypts the reply with that random key through DES.des3Decrypt to get a
 * token. The random key and the token live in HttpConfig. When both are non-empty, handshake
 * answers from that cache without any request. Every failure path shown calls resetSecureKey and
 * reports ERROR_SHAKEHAND_ERROR with an empty map, so the next call starts from scratch.
 */
package com.galmera.ghomecore.init;

import android.content.Context;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.GLRequestSingleExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.RSA;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Init {

    /**
     * Sets a new random key and an empty token. The empty token is what forces the next handshake
     * to go through the full exchange again.
     */
    public static void resetSecureKey(){
        Log.debug("","resetSecureKey");
        HttpConfig.RANDOM_KEY=RandomUtil.getRandomKey();
        HttpConfig.TOKEN="";
    }
    /**
     * 用 RSA 公钥加密随机密钥与服务器握手，获取 token
     */
    public static void handshake(final Context _context,final GHCApi.ResultHandler handler){
        // Checks the arguments before touching any shared state. A null argument throws on the
        // caller's thread instead of being reported through the handler.
        if (_context==null || handler==null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        //已经初始化完成   套件密钥不为空
        if(!StringUtil.isNull(HttpConfig.RANDOM_KEY,true)&&!StringUtil.isNull(HttpConfig.TOKEN,true)){
            Map<String, String> valuse = new HashMap<String, String>();
            valuse.put("token", HttpConfig.TOKEN);
            handler.handleResult(ErrorCode.ERROR_NO_ERROR, "", valuse);
            return;
        }
        //初始化参数
        resetSecureKey();
        //获取公钥
        GLPostRequest request=new GLPostRequest(_context, Domain.HOST+ Domain.DOMAIN_PUBLICKEY,"","",GHomeRequest.getCommonHeader(_context)) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                // The code must be the String "0". A non-String value such as Integer 0 fails
                // equals and is treated as a failure.
                if (data==null|| data.get("code")==null||!"0".equals(data.get("code"))){
                    //获取公钥失败，重置密钥
                    resetSecureKey();
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                }else{
                    String key=JsonUtil.getValue((String) data.get("data"), "key");
                    // Appending "" turns a null device id into the text "null" rather than
                    // throwing.
                    String deviceId=SystemInfo.getDeviceIdAndroidId(_context)+"";
                    // Builds the form-style payload randkey=<encoded>&deviceid=<encoded> before
                    // RSA encryption.
                    String cData=("randkey"+"=")+ EncoderUtil.encode(HttpConfig.RANDOM_KEY);
                    cData+=("&deviceid"+"=")+EncoderUtil.encode(deviceId);
                    String enData = "";
                    // Every checked crypto exception is only printed. enData then stays "", and
                    // the check below turns that into a shake-hand failure.
                    try {
                        enData = RSA.encrypt(key, cData);
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    }
                    // An empty ciphertext stops the flow before the handshake request is sent.
                    if (enData.isEmpty()) {
                        resetSecureKey();
                        handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                        return;
                    }

                    Log.info("RSA", "keykey " + key);
                    Log.info("RSA", "deviceid " + deviceId);

                    //握手
                    GLRequestSingleExecutor.doAsync(new GLPostRequest(_context,Domain.HOST+ Domain.DOMAIN_SHAKEHAND,enData,"",GHomeRequest.getCommonHeader(_context)){
                        @Override
                        protected void onSuccess(Map<?, ?> handshakeData) {
                            if (handshakeData==null|| handshakeData.get("code")==null|| !"0".equals(handshakeData.get("code"))){
                                resetSecureKey();
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                            }else{
                                String tdata= (String) handshakeData.get("data");
                                try {
                                    //握手成功获取token
                                    String token=JsonUtil.getValue(DES.des3Decrypt(tdata,HttpConfig.RANDOM_KEY),"token");
                                    HttpConfig.TOKEN=token;

                                    Map<String, String> valuse = new HashMap<String, String>();
                                    valuse.put("token", token);

                                    handler.handleResult(ErrorCode.ERROR_NO_ERROR, "", valuse);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                                }
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> handshakeData) {
                            //重置密钥
                            resetSecureKey();
                            handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                        }
                    });

                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                //获取公钥失败将重置密钥
                resetSecureKey();
                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
            }
        };

        // Returns before any result arrives; the handler is called later from the request
        // callbacks.
        GLRequestExecutor.doAsync(request);
    }
}
