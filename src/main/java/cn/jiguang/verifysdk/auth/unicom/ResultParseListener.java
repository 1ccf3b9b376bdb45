/*
 * Hooks and result codes that let each UnicomAuthImpl call shape parseResult.
 */
package cn.jiguang.verifysdk.auth.unicom;

interface ResultParseListener {
    void onRawResult(String result);

    void onParsed();

    void onError(Exception e);

    int successCode();

    int failCode();
}
