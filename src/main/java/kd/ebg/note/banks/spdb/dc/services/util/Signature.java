/*
 * Client of the bank's signature service. sign sends a request body to be signed, and
 * validateSignedData sends the signature of a response to be verified and gets its plain body
 * back. The service address comes from the bank parameters signHost and signPort.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Signature {

    private static final Signature INSTANCE = new Signature();

    private final HttpClient client = HttpClient.newHttpClient();

    public static Signature getInstance() {
        return INSTANCE;
    }

    public String sign(String data) {
        return call("sign", data);
    }

    /**
     * Verifies the signature in the response body and returns the signed body XML; a signature
     * that does not match throws a service exception.
     */
    public String validateSignedData(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = Check.checkNoNullChildElement(root, "body");
        return call("verify", Check.checkNoNullChildElement(body, "signature").getTextTrim());
    }

    private String call(String path, String data) {
        String url = String.format("http://%s:%s/%s", RequestContextUtils.getBankParameterValue("signHost"),
                RequestContextUtils.getBankParameterValue("signPort"), path);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .POST(HttpRequest.BodyPublishers.ofString(data, StandardCharsets.UTF_8)).build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                throw EBExceiptionUtil.serviceException(response.body());
            }
            return response.body();
        } catch (java.io.IOException | InterruptedException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
