/*
 * Supplies fixed ticket settings: the install activity's class name and the query parameters
 * appended to the install page URL.
 */
package com.norratro.config;

/**
 * チケットの設定を行うクラス。
 */
public class TicketConfig {
    /**
     * インストールページの起動を行うアクティビティクラスを指定します。
     * @return 起動するアクティビティクラスの文字列指定
     */
    public static String getInstallActivityName() {
        return "com.norratro.ticket.avatar.InstallActivity";
    }
    /**
     * インストールページのURLに付加するパラメータを指定します。
     * @return URLに付加するパラメータの文字列指定
     */
    public static String[] getStartPageParams(){
        // A new array is built on each call, so changes made by a caller never carry over.
        String[] startPageParams = {"startpage=5","startpage=7","startpage=9"};
        return startPageParams;
    }    
}
