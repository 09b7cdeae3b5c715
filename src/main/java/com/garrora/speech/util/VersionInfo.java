/*
 * Exposes one fixed version string through an instance getter.
 */
package com.garrora.speech.util;

/**
 * 版本信息管理.
 */
public class VersionInfo {

    private static final String  version = "2.3.1";
    /**
     * Every instance returns the same shared constant.
     */
    public String getVersion(){
        return version;
    }
}
