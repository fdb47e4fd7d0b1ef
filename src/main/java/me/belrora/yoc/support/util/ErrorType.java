package me.belrora.yoc.support.util;

/**
 * Why a login or a source check failed: the backend (API_*), the mail server (ES_*), or unknown.
 */
public enum ErrorType {
    API_UNKNOWN, ES_AUTH, ES_DOWN, ES_SETTINGS, API_TIMEOUT, API_NETWORK, UNKNOWN
}
