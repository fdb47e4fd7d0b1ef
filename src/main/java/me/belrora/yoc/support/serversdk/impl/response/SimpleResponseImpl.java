/*
 * Adds nothing to ServerSdkResponseImpl and carries only the status code.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;

@SuppressWarnings("unused")
public class SimpleResponseImpl extends ServerSdkResponseImpl implements SimpleResponse {

}
