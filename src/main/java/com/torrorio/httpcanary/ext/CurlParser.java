package com.torrorio.httpcanary.ext;

import android.text.TextUtils;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.util.Base64Util;
import com.torrorio.ufc70.util.IntParser;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.PackageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ufc70.ufc70.ufc79;
import org.apache.ufc70.ufc70.ufc7a;

public final class CurlParser {

    private static final Map<String, List<String>> cache = new HashMap<>();
    private static final Pattern argPattern = Pattern.compile("((?:(?:([^'\"\\s]+)(?=[\\s\"']))|(?:\"((?:[^\"]|(?<=\\\\)\")*)\"|(?:'((?:[^']|'(?! )[^']*')*)')|^[^\\s]+$|^[^\\s]+(?= )|(?<= )[^ ]+$)[^\\s\"']*))");

    private static final ufc79 optionSet = new ufc79();
    private static final org.apache.ufc70.ufc70.ufc76 userOption;
    private static final org.apache.ufc70.ufc70.ufc76 cacertOption;
    private static final org.apache.ufc70.ufc70.ufc76 certOption;
    private static final org.apache.ufc70.ufc70.ufc76 certTypeOption;
    private static final org.apache.ufc70.ufc70.ufc76 compressedOption;
    private static final org.apache.ufc70.ufc70.ufc76 connectTimeoutOption;
    private static final org.apache.ufc70.ufc70.ufc76 dataOption;
    private static final org.apache.ufc70.ufc70.ufc76 dataBinaryOption;
    private static final org.apache.ufc70.ufc70.ufc76 dataUrlencodeOption;
    private static final org.apache.ufc70.ufc70.ufc76 locationOption;
    private static final org.apache.ufc70.ufc70.ufc76 formOption;
    private static final org.apache.ufc70.ufc70.ufc76 headerOption;
    private static final org.apache.ufc70.ufc70.ufc76 requestOption;
    private static final org.apache.ufc70.ufc70.ufc76 includeOption;
    private static final org.apache.ufc70.ufc70.ufc76 keyOption;
    private static final org.apache.ufc70.ufc70.ufc76 keyTypeOption;
    private static final org.apache.ufc70.ufc70.ufc76 maxTimeOption;
    private static final org.apache.ufc70.ufc70.ufc76 noKeepaliveOption;
    private static final org.apache.ufc70.ufc70.ufc76 ntlmOption;
    private static final org.apache.ufc70.ufc70.ufc76 outputOption;
    private static final org.apache.ufc70.ufc70.ufc76 proxyOption;
    private static final org.apache.ufc70.ufc70.ufc76 proxyUserOption;
    private static final org.apache.ufc70.ufc70.ufc76 rawOption;
    private static final org.apache.ufc70.ufc70.ufc76 tlsv1Option;
    private static final org.apache.ufc70.ufc70.ufc76 tlsv10Option;
    private static final org.apache.ufc70.ufc70.ufc76 tlsv11Option;
    private static final org.apache.ufc70.ufc70.ufc76 tlsv12Option;
    private static final org.apache.ufc70.ufc70.ufc76 sslv2Option;
    private static final org.apache.ufc70.ufc70.ufc76 sslv3Option;
    private static final org.apache.ufc70.ufc70.ufc76 insecureOption;
    private static final org.apache.ufc70.ufc70.ufc76 userAgentOption;
    private static final org.apache.ufc70.ufc70.ufc76 versionOption;
    private static final org.apache.ufc70.ufc70.ufc76 verboseOption;
    private static final org.apache.ufc70.ufc70.ufc76 http10Option;
    private static final org.apache.ufc70.ufc70.ufc76 http11Option;
    private static final org.apache.ufc70.ufc70.ufc76 http2Option;

    static {
        org.apache.ufc70.ufc70.ufc76.ufc70_2 builder;

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("u");
        builder.ﱲ = "username";
        builder.ﱱ = "credentials";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "user:password";
        userOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("cacert");
        builder.ﱲ = "cacert";
        builder.ﱱ = "CA certificate";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "CA_CERT";
        cacertOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("E");
        builder.ﱲ = "cert";
        builder.ﱱ = "client certificate";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "CERT[:password]";
        certOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("ct");
        builder.ﱲ = "cert-type";
        builder.ﱱ = "certificate type";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "PEM|P12|JKS|DER|ENG";
        certTypeOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("compressed");
        builder.ﱲ = "compressed";
        builder.ﱱ = "Request compressed response";
        builder.ﱴ = false;
        compressedOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("cti");
        builder.ﱲ = "connect-timeout";
        builder.ﱱ = "Maximum time allowed for connection";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "seconds";
        connectTimeoutOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("d");
        builder.ﱲ = "data";
        builder.ﱱ = "Data";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "payload";
        dataOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("databinary");
        builder.ﱲ = "data-binary";
        builder.ﱱ = "http post binary data";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "payload";
        dataBinaryOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("dataurlencode");
        builder.ﱲ = "data-urlencode";
        builder.ﱱ = "Data to URLEncode";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "payload";
        dataUrlencodeOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("L");
        builder.ﱲ = "location";
        builder.ﱱ = "follow redirects";
        builder.ﱴ = false;
        locationOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("F");
        builder.ﱲ = "form";
        builder.ﱱ = "http multipart post data";
        builder.ﱴ = false;
        formOption = registerOption(builder.ﱰ(true).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("H");
        builder.ﱲ = "header";
        builder.ﱱ = "Header";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "headerValue";
        headerOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("X");
        builder.ﱲ = "request";
        builder.ﱱ = "Http Method";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "method";
        requestOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("i");
        builder.ﱲ = "include";
        builder.ﱱ = "Include protocol headers in the output (H/F)";
        builder.ﱴ = false;
        includeOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("key");
        builder.ﱲ = "key";
        builder.ﱱ = "key";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "KEY";
        keyOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("kt");
        builder.ﱲ = "key-type";
        builder.ﱱ = "key type";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱱ = "PEM|P12|JKS|DER|ENG";
        keyTypeOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("m");
        builder.ﱲ = "max-time";
        builder.ﱱ = "Maximum time allowed for the transfer";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "seconds";
        maxTimeOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("nokeepalive");
        builder.ﱲ = "no-keepalive";
        builder.ﱱ = "Disable TCP keepalive on the connection";
        builder.ﱴ = false;
        noKeepaliveOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("ntlm");
        builder.ﱲ = "ntlm";
        builder.ﱱ = "NTLM auth";
        builder.ﱴ = false;
        ntlmOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("o");
        builder.ﱲ = "output";
        builder.ﱱ = "write to file";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "FILE";
        outputOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("x");
        builder.ﱲ = "proxy";
        builder.ﱱ = "use the specified HTTP proxy";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "<[protocol://][user:password@]proxyhost[:port]>";
        proxyOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("U");
        builder.ﱲ = "proxy-user";
        builder.ﱱ = "authentication for proxy";
        builder.ﱴ = false;
        builder = builder.ﱰ(true);
        builder.ﱳ = "user[:password]";
        proxyUserOption = registerOption(builder.ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("raw");
        builder.ﱲ = "raw";
        builder.ﱱ = "use the specified HTTP proxy";
        builder.ﱴ = false;
        rawOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("1");
        builder.ﱲ = "tlsv1";
        builder.ﱱ = "use >= TLSv1 (SSL)";
        builder.ﱴ = false;
        tlsv1Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("tlsv10");
        builder.ﱲ = "tlsv1.0";
        builder.ﱱ = "use TLSv1.0 (SSL)";
        builder.ﱴ = false;
        tlsv10Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("tlsv11");
        builder.ﱲ = "tlsv1.1";
        builder.ﱱ = "use TLSv1.1 (SSL)";
        builder.ﱴ = false;
        tlsv11Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("tlsv12");
        builder.ﱲ = "tlsv1.2";
        builder.ﱱ = "use TLSv1.2 (SSL)";
        builder.ﱴ = false;
        tlsv12Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("2");
        builder.ﱲ = "sslv2";
        builder.ﱱ = "use SSLv2 (SSL)";
        builder.ﱴ = false;
        sslv2Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("3");
        builder.ﱲ = "sslv3";
        builder.ﱱ = "use SSLv3 (SSL)";
        builder.ﱴ = false;
        sslv3Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("k");
        builder.ﱲ = "insecure";
        builder.ﱱ = "trust insecure";
        builder.ﱴ = false;
        insecureOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("A");
        builder.ﱲ = "user-agent";
        builder.ﱱ = "user agent";
        builder.ﱴ = false;
        userAgentOption = registerOption(builder.ﱰ(true).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("V");
        builder.ﱲ = "version";
        builder.ﱱ = "get the version of this library";
        builder.ﱴ = false;
        versionOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("v");
        builder.ﱲ = "verbose";
        builder.ﱱ = "Make the operation more talkative";
        builder.ﱴ = false;
        verboseOption = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("0");
        builder.ﱲ = "http1.0";
        builder.ﱱ = "http1.0 protocol";
        builder.ﱴ = false;
        http10Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("http11");
        builder.ﱲ = "http1.1";
        builder.ﱱ = "http1.1 protocol";
        builder.ﱴ = false;
        http11Option = registerOption(builder.ﱰ(false).ﱰ());

        builder = org.apache.ufc70.ufc70.ufc76.ﱱ("http2");
        builder.ﱲ = "http2";
        builder.ﱱ = "http2 protocol";
        builder.ﱴ = false;
        http2Option = registerOption(builder.ﱰ(false).ﱰ());
    }


    public static CaptureRequest parse(String curl) throws ResourceException {
        curl = curl.replace("\\\n", "");
        curl = curl.replaceAll("^[ ]*curl[ ]*", " ");

        // We need a space here to make arg pattern work correctly
        curl += " ";

        // Fix too greedy argument names like: ... -I -d 1234 ...
        curl = curl.replaceAll("\\s+-([a-zA-Z0-9])\\s+", " -$1 ");

        List<String> args;
        if (cache.containsKey(curl)) {
            args = cache.get(curl);
        } else {
            args = tokenize(curl);
            cache.put(curl, args);
        }
        if (args == null) {
            throw new ResourceException(R.string.error_curl_illegal);
        }

        List<String> pureArgs = new ArrayList<>();
        for (String arg : args) {
            if (arg.length() != 0) {
                if (arg.charAt(0) == '"') {
                    arg = arg.substring(1, arg.length() - 1);
                    arg = arg.replaceAll("\\\"", StringDecryptor.decrypt(""));
                } else if (arg.charAt(0) == '\'') {
                    arg = arg.substring(1, arg.length() - 1);
                    arg = arg.replaceAll("\\'", StringDecryptor.decrypt(""));
                }
            }
            if (!TextUtils.isEmpty(arg)) {
                pureArgs.add(arg);
            }
        }

        org.apache.ufc70.ufc70.ufc72 command;
        try {
            command = new org.apache.ufc70.ufc70.ufc73().ﱰ(optionSet, pureArgs.toArray(new String[0]));
        } catch (ufc7a e) {
            Logger.error(e);
            throw new ResourceException(R.string.error_curl_illegal_with_reason, e.getMessage());
        }

        if (command.ﱰ(proxyOption.ﱰ)) {
            throw new ResourceException(R.string.error_curl_not_support, "proxy");
        }

        CaptureRequest request = new CaptureRequest();

        String[] unknownArgs = new String[command.ﱰ.size()];
        command.ﱰ.toArray(unknownArgs);
        if (unknownArgs.length == 0) {
            throw new ResourceException(R.string.error_curl_illegal);
        }

        String requestURL = unknownArgs[0];
        if (requestURL == null || TextUtils.isEmpty(requestURL.trim())) {
            throw new ResourceException(R.string.error_curl_illegal);
        }

        requestURL = requestURL.trim();
        String firstLetter = requestURL.substring(0, 1);
        if (!firstLetter.matches("[1-9A-Za-z]")) {
            throw new ResourceException(R.string.error_curl_illegal);
        }

        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            requestURL = "http://" + requestURL;
        }

        if (requestURL.startsWith("http://localhost")) {
            requestURL = requestURL.replace("http://localhost", "http://127.0.0.1");
        }
        if (requestURL.startsWith("https://localhost")) {
            requestURL = requestURL.replace("https://localhost", "https://127.0.0.1");
        }

        request.url = requestURL;

        if (command.ﱰ(http2Option.ﱰ)) {
            request.protocol = HttpProtocol.HTTP_2;
        } else if (command.ﱰ(http11Option.ﱰ)) {
            request.protocol = HttpProtocol.HTTP_1_1;
        } else if (command.ﱰ(http10Option.ﱰ)) {
            request.protocol = HttpProtocol.HTTP_1_0;
        } else if (requestURL.startsWith("http://")) {
            request.protocol = HttpProtocol.HTTP_1_1;
        }

        String method = command.ﱱ(requestOption.ﱰ);
        HttpMethod httpMethod = null;
        if (method != null) {
            httpMethod = HttpMethod.parse(method);
        } else if (command.ﱰ(dataOption.ﱰ) || command.ﱰ(dataUrlencodeOption.ﱰ) || command.ﱰ(formOption.ﱰ)) {
            httpMethod = HttpMethod.POST;
        }

        if (httpMethod == HttpMethod.UNKNOWN) {
            Logger.info("cURL method is invalid!");
            throw new ResourceException(R.string.error_curl_method_invalid);
        }

        if (httpMethod == null) {
            httpMethod = HttpMethod.GET;
        }
        request.method = httpMethod;

        List<HttpHeader> headers = parseHeaders(command);

        if (findHeader(headers, "User-Agent") == null) {
            String userAgent = command.ﱱ(userAgentOption.ﱰ);
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "HttpCanary/" + PackageUtils.getVersionName(App.getInstance());
            }
            headers.add(new HttpHeader("User-Agent", userAgent));
        }

        if (findHeader(headers, "Host") == null) {
            try {
                String host = new URL(requestURL).getHost();
                headers.add(new HttpHeader("Host", host));
            } catch (MalformedURLException e) {
            }
        }

        if (findHeader(headers, "Accept-Encoding") == null && command.ﱰ(compressedOption.ﱰ)) {
            headers.add(new HttpHeader("Accept-Encoding", "deflate, gzip"));
        }

        if (findHeader(headers, "Accept") == null) {
            headers.add(new HttpHeader("Accept", "*/*"));
        }

        if (command.ﱰ(dataUrlencodeOption.ﱰ)) {
            headers.add(new HttpHeader("Content-Type", MimeType.FORM.mineType()));
        }

        if (command.ﱰ(noKeepaliveOption.ﱰ)) {
            headers.add(new HttpHeader("Connection", "Close"));
        }

        if (command.ﱰ(locationOption.ﱰ)) {
            String location = command.ﱱ(locationOption.ﱰ);
            if (!TextUtils.isEmpty(location)) {
                headers.add(new HttpHeader("Location", location));
            }
        }

        if (command.ﱰ(proxyUserOption.ﱰ)) {
            headers.add(new HttpHeader("Proxy-Authorization", "Basic " + Base64Util.encode(command.ﱱ(proxyUserOption.ﱰ))));
        } else if (command.ﱰ(proxyOption.ﱰ)) {
            String proxy = command.ﱱ(proxyOption.ﱰ);
            if (proxy.contains("@")) {
                String proxyCreds = proxy.replaceFirst("^[^/]+/+", "").split("@")[0];
                headers.add(new HttpHeader("Proxy-Authorization", "Basic " + Base64Util.encode(proxyCreds)));
            }
        }

        request.headers = headers;

        if (HttpMethod.permitsRequestBody(httpMethod)) {
            InputStream in = buildBody(command, headers);

            // The body is written to a cache file that the request reads from
            if (in != null) {

                File file = new File(App.getInstance().getExternalCacheDir(), "curl");
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        IoUtils.closeQuietly(in);
                        throw new ResourceException(R.string.error_write_file, "storage is broken");
                    }
                }

                File reqBody = new File(file, String.valueOf(System.currentTimeMillis()));
                FileOutputStream out = null;
                try {
                    try {
                        out = new FileOutputStream(reqBody);
                    } catch (IOException e) {
                        throw new ResourceException(R.string.error_write_file, e.getMessage());
                    }
                    IoUtils.copy(in, out);
                } catch (IOException e) {
                    throw new ResourceException(R.string.error_write_file, e.getMessage());
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }

                request.filePath = reqBody.getPath();
                request.bodyOffset = 0;
            }
        }

        if (request.filePath != null) {
            // If neither Content-Length nor a Transfer-Encoding implying the length is present,
            // a Content-Length header with the body file size is attached
            String contentLength = null;
            String transferEncoding = null;
            for (HttpHeader header : request.headers) {
                if ("Transfer-Encoding".equalsIgnoreCase(header.name)) {
                    transferEncoding = header.value;
                }
                if ("Content-Length".equalsIgnoreCase(header.name)) {
                    contentLength = header.value;
                }
            }

            if (contentLength == null && (transferEncoding == null || !TransferEncoding.implicitLength(transferEncoding))) {
                File file = new File(request.filePath);
                long bodySize = file.exists() ? file.length() : 0L;
                request.headers.add(new HttpHeader("Content-Length", String.valueOf(bodySize)));
            }
        }

        if (command.ﱰ(connectTimeoutOption.ﱰ)) {
            String timeout = command.ﱱ(connectTimeoutOption.ﱰ);
            if (!TextUtils.isEmpty(timeout)) {
                int connectTimeoutValue = (int) (IntParser.parseSeconds(timeout) * 1000f);
                if (connectTimeoutValue > 0) {
                    request.timeout = connectTimeoutValue;
                }
            }
        }

        String protocol;
        if (command.ﱰ(tlsv12Option.ﱰ)) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.ﱰ(tlsv11Option.ﱰ)) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.ﱰ(tlsv10Option.ﱰ) || command.ﱰ(tlsv1Option.ﱰ)) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.ﱰ(sslv2Option.ﱰ)) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.ﱰ(sslv3Option.ﱰ)) {
            protocol = StringDecryptor.decrypt("");
        } else {
            return request;
        }

        request.tlsVersion = protocol;

        return request;
    }

    private static InputStream buildBody(org.apache.ufc70.ufc70.ufc72 command, List<HttpHeader> headers) throws ResourceException {
        InputStream in = null;
        if (command.ﱰ(dataOption.ﱰ)) {
            String contentTypeHeader = findHeader(headers, "Content-Type");
            MediaType mediaType = MediaType.parse(contentTypeHeader);
            Charset charset = mediaType == null ? null : mediaType.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
            String payload = command.ﱱ(dataOption.ﱰ);
            if (payload != null) {
                in = new ByteArrayInputStream(payload.getBytes(charset));
            }
        } else if (command.ﱰ(dataBinaryOption.ﱰ)) {
            in = buildDataBinaryBody(command);
        } else if (command.ﱰ(dataUrlencodeOption.ﱰ)) {
            String[] dataUrlencodes = command.ﱲ(dataUrlencodeOption.ﱰ);
            StringBuilder builder = new StringBuilder();
            for (String data : dataUrlencodes) {
                if (data.startsWith("=")) {
                    data = data.substring(1);
                }

                String kvPair = null;
                if (data.indexOf('=') != -1) {
                    kvPair = data.substring(0, data.indexOf('=') + 1);
                    kvPair += urlEncode(data.substring(data.indexOf('=') + 1), Charset.defaultCharset());
                } else if (data.contains("@")) {
                    throw new ResourceException(R.string.error_curl_not_support, "dataurlencode");
                } else {
                    kvPair = urlEncode(data, Charset.defaultCharset());
                }

                if (kvPair != null) {
                    builder.append(kvPair);
                    builder.append("&");
                }
            }

            builder.deleteCharAt(builder.length() - 1);
            in = new ByteArrayInputStream(builder.toString().getBytes());
        } else if (command.ﱰ(formOption.ﱰ)) {
            in = buildFormBody(command);
        }
        return in;
    }

    public static String toCurl(HttpCaptureRecord session) {
        CurlCommand command = new CurlCommand(session.getUrl());
        command.method = session.getMethod();
        List<HttpHeader> headers = session.getReqHeaders();
        command.headers = headers == null ? new ArrayList<>() : new ArrayList<>(headers);
        if (session.getReqFilePath() != null) {
            String reqBodyFilePath = session.getReqFilePath();
            long reqBodyOffset = session.getReqBodyOffset();
            command.bodyFile = new File(reqBodyFilePath);
            command.bodySize = reqBodyOffset;
        }

        StringList.Builder extraArgsBuilder = new StringList.Builder();
        if (session.getReqProtocol() == HttpProtocol.HTTP_2) {
            extraArgsBuilder.append("--http2");
        }
        command.extraArgs = extraArgsBuilder.build().asList();

        return command.toCommand();
    }

    private static String urlEncode(String s, Charset charset) throws ResourceException {
        try {
            return URLEncoder.encode(s, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new ResourceException(R.string.error_write_file, e.getMessage());
        }
    }

    private static String findHeader(List<HttpHeader> headers, String name) {
        for (HttpHeader header : headers) {
            if (header.name.equalsIgnoreCase(name)) {
                return header.value;
            }
        }
        return null;
    }

    private static List<HttpHeader> parseHeaders(org.apache.ufc70.ufc70.ufc72 command) {
        String[] headersValues = command.ﱲ(headerOption.ﱰ);

        if (headersValues == null || headersValues.length == 0) {
            return new ArrayList<>();
        }

        List<HttpHeader> headers = new ArrayList<>();
        for (String header : headersValues) {
            if (header.indexOf(':') != -1) {
                String[] parts = header.split(":");
                String name = parts[0].trim().replaceAll("^\"", "").replaceAll("\\\"$", "").
                        replaceAll("^\\'", "").replaceAll("\\'$", "");

                if (!TextUtils.isEmpty(name)) {
                    StringBuilder value = new StringBuilder();
                    for (int i = 1; i < parts.length; ++i) {
                        value.append(parts[i]);
                        if (i != parts.length - 1) {
                            value.append(":");
                        }
                    }

                    String v = value.toString();
                    if (v.endsWith("'") || v.endsWith("\"")) {
                        value.deleteCharAt(value.length() - 1);
                        v = value.toString();
                    }

                    headers.add(new HttpHeader(name, v));
                }
            }
        }
        return headers;
    }

    private static org.apache.ufc70.ufc70.ufc76 registerOption(org.apache.ufc70.ufc70.ufc76 option) {
        ufc79 optionSet2 = optionSet;
        String name = option.ﱰ();
        boolean hasShortOpt = option.ﱱ != null;

        if (hasShortOpt) {
            optionSet2.ﱱ.put(option.ﱱ, option);
        }

        if (option.ﱳ) {
            // Drop an earlier entry of the same key so it is listed only once, at the end
            if (optionSet2.ﱲ.contains(name)) {
                optionSet2.ﱲ.remove(optionSet2.ﱲ.indexOf(name));
            }
            optionSet2.ﱲ.add(name);
        }

        optionSet2.ﱰ.put(name, option);
        return option;
    }

    private static InputStream buildDataBinaryBody(org.apache.ufc70.ufc70.ufc72 command) throws ResourceException {
        String data = command.ﱱ(dataBinaryOption.ﱰ);
        if (data.indexOf('@') == 0) {
            try {
                return new FileInputStream(data.substring(1).trim());
            } catch (FileNotFoundException e) {
                throw new ResourceException(R.string.error_write_file, e.getMessage());
            }
        } else {
            return new ByteArrayInputStream(data.getBytes());
        }
    }

    private static List<String> tokenize(String string) {
        Matcher matcher = argPattern.matcher(string);
        List<String> matchList = new ArrayList<>();
        String match;
        while (matcher.find()) {
            match = matcher.group(1);
            matchList.add(match);
        }
        return matchList;
    }

    private static InputStream buildFormBody(org.apache.ufc70.ufc70.ufc72 command) throws ResourceException {
        String[] forms = command.ﱲ(formOption.ﱰ);
        if (forms == null || forms.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String s : forms) {
            if (!s.contains("=")) {
                throw new ResourceException(R.string.error_curl_bad_form_data, s);
            }
            sb.append(s);
            sb.append("&");
        }

        sb.deleteCharAt(sb.length() - 1);
        return new ByteArrayInputStream(sb.toString().getBytes());
    }
}
