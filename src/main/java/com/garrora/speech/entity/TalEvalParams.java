/*
 * Mutable evaluation settings with public fields and ready defaults: 30 s maximum audio, 5 s pause
 * and leading silence, thresholds 80 and 30, number conversion on, quality detection and URL
 * return off, native server, Chinese, single channel, empty user info and save path;
 * TalWebSocketManager reads userInfo and needUrl.
 */
package com.garrora.speech.entity;

public class TalEvalParams {
    /**最大音频时长**/
    public float vadMaxSec = 30.0f;
    /**前端断句时间，一般句子结尾会有足够长时间的断句，判为一句话的结束**/
    public float vadPauseSec = 5.0f;
    /**开始静音时长**/
    public float vadStSilSec = 5.0f;
    public float suffixPenalQuick = 1.0f;
    /**标准发音**/
    public float highScoreThreshold = 80.0f;
    /**较准发音**/
    public float highStopLowThreshold = 30.0f;

    /**是否转换数字的读法**/
    public boolean convertNumber = true;

    /**是否开启音频质量检测**/
    public boolean enableQualityDetect = false;
    /**用户信息，作为 user_info 发送**/
    public String userInfo = "";

    /**是否需要返回音频地址**/
    public boolean needUrl = false;

    /**server type**/
    public TalServerType serverType = TalServerType.SERVER_TYPE_NATIVE;

    /** language type, cn/en **/
    public TalLanguageType languageType = TalLanguageType.LANG_TYPE_ZH;

    public TalAudioChanel audioChanel = TalAudioChanel.CHANEL_SINGLE;

    /**音频文件保存路径（包含文件名）**/
    public String saveFilePath = "";

}
