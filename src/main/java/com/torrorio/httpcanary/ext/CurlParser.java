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

import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public final class CurlParser {

    private static final Map<String, List<String>> cache = new HashMap<>();
    private static final Pattern argPattern = Pattern.compile("((?:(?:([^'\"\\s]+)(?=[\\s\"']))|(?:\"((?:[^\"]|(?<=\\\\)\")*)\"|(?:'((?:[^']|'(?! )[^']*')*)')|^[^\\s]+$|^[^\\s]+(?= )|(?<= )[^ ]+$)[^\\s\"']*))");

    private static final Options optionSet = new Options();
    private static final org.apache.commons.cli.Option userOption;
    private static final org.apache.commons.cli.Option cacertOption;
    private static final org.apache.commons.cli.Option certOption;
    private static final org.apache.commons.cli.Option certTypeOption;
    private static final org.apache.commons.cli.Option compressedOption;
    private static final org.apache.commons.cli.Option connectTimeoutOption;
    private static final org.apache.commons.cli.Option dataOption;
    private static final org.apache.commons.cli.Option dataBinaryOption;
    private static final org.apache.commons.cli.Option dataUrlencodeOption;
    private static final org.apache.commons.cli.Option locationOption;
    private static final org.apache.commons.cli.Option formOption;
    private static final org.apache.commons.cli.Option headerOption;
    private static final org.apache.commons.cli.Option requestOption;
    private static final org.apache.commons.cli.Option includeOption;
    private static final org.apache.commons.cli.Option keyOption;
    private static final org.apache.commons.cli.Option keyTypeOption;
    private static final org.apache.commons.cli.Option maxTimeOption;
    private static final org.apache.commons.cli.Option noKeepaliveOption;
    private static final org.apache.commons.cli.Option ntlmOption;
    private static final org.apache.commons.cli.Option outputOption;
    private static final org.apache.commons.cli.Option proxyOption;
    private static final org.apache.commons.cli.Option proxyUserOption;
    private static final org.apache.commons.cli.Option rawOption;
    private static final org.apache.commons.cli.Option tlsv1Option;
    private static final org.apache.commons.cli.Option tlsv10Option;
    private static final org.apache.commons.cli.Option tlsv11Option;
    private static final org.apache.commons.cli.Option tlsv12Option;
    private static final org.apache.commons.cli.Option sslv2Option;
    private static final org.apache.commons.cli.Option sslv3Option;
    private static final org.apache.commons.cli.Option insecureOption;
    private static final org.apache.commons.cli.Option userAgentOption;
    private static final org.apache.commons.cli.Option versionOption;
    private static final org.apache.commons.cli.Option verboseOption;
    private static final org.apache.commons.cli.Option http10Option;
    private static final org.apache.commons.cli.Option http11Option;
    private static final org.apache.commons.cli.Option http2Option;

    static {
        org.apache.commons.cli.Option.Builder builder;

        builder = org.apache.commons.cli.Option.builder("u");
        builder.longOpt("username");
        builder.desc("credentials");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("user:password");
        userOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("cacert");
        builder.longOpt("cacert");
        builder.desc("CA certificate");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("CA_CERT");
        cacertOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("E");
        builder.longOpt("cert");
        builder.desc("client certificate");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("CERT[:password]");
        certOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("ct");
        builder.longOpt("cert-type");
        builder.desc("certificate type");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("PEM|P12|JKS|DER|ENG");
        certTypeOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("compressed");
        builder.longOpt("compressed");
        builder.desc("Request compressed response");
        builder.required(false);
        compressedOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("cti");
        builder.longOpt("connect-timeout");
        builder.desc("Maximum time allowed for connection");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("seconds");
        connectTimeoutOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("d");
        builder.longOpt("data");
        builder.desc("Data");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("payload");
        dataOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("databinary");
        builder.longOpt("data-binary");
        builder.desc("http post binary data");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("payload");
        dataBinaryOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("dataurlencode");
        builder.longOpt("data-urlencode");
        builder.desc("Data to URLEncode");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("payload");
        dataUrlencodeOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("L");
        builder.longOpt("location");
        builder.desc("follow redirects");
        builder.required(false);
        locationOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("F");
        builder.longOpt("form");
        builder.desc("http multipart post data");
        builder.required(false);
        formOption = registerOption(builder.hasArg(true).build());

        builder = org.apache.commons.cli.Option.builder("H");
        builder.longOpt("header");
        builder.desc("Header");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("headerValue");
        headerOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("X");
        builder.longOpt("request");
        builder.desc("Http Method");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("method");
        requestOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("i");
        builder.longOpt("include");
        builder.desc("Include protocol headers in the output (H/F)");
        builder.required(false);
        includeOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("key");
        builder.longOpt("key");
        builder.desc("key");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("KEY");
        keyOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("kt");
        builder.longOpt("key-type");
        builder.desc("key type");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.desc("PEM|P12|JKS|DER|ENG");
        keyTypeOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("m");
        builder.longOpt("max-time");
        builder.desc("Maximum time allowed for the transfer");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("seconds");
        maxTimeOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("nokeepalive");
        builder.longOpt("no-keepalive");
        builder.desc("Disable TCP keepalive on the connection");
        builder.required(false);
        noKeepaliveOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("ntlm");
        builder.longOpt("ntlm");
        builder.desc("NTLM auth");
        builder.required(false);
        ntlmOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("o");
        builder.longOpt("output");
        builder.desc("write to file");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("FILE");
        outputOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("x");
        builder.longOpt("proxy");
        builder.desc("use the specified HTTP proxy");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("<[protocol://][user:password@]proxyhost[:port]>");
        proxyOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("U");
        builder.longOpt("proxy-user");
        builder.desc("authentication for proxy");
        builder.required(false);
        builder = builder.hasArg(true);
        builder.argName("user[:password]");
        proxyUserOption = registerOption(builder.build());

        builder = org.apache.commons.cli.Option.builder("raw");
        builder.longOpt("raw");
        builder.desc("use the specified HTTP proxy");
        builder.required(false);
        rawOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("1");
        builder.longOpt("tlsv1");
        builder.desc("use >= TLSv1 (SSL)");
        builder.required(false);
        tlsv1Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("tlsv10");
        builder.longOpt("tlsv1.0");
        builder.desc("use TLSv1.0 (SSL)");
        builder.required(false);
        tlsv10Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("tlsv11");
        builder.longOpt("tlsv1.1");
        builder.desc("use TLSv1.1 (SSL)");
        builder.required(false);
        tlsv11Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("tlsv12");
        builder.longOpt("tlsv1.2");
        builder.desc("use TLSv1.2 (SSL)");
        builder.required(false);
        tlsv12Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("2");
        builder.longOpt("sslv2");
        builder.desc("use SSLv2 (SSL)");
        builder.required(false);
        sslv2Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("3");
        builder.longOpt("sslv3");
        builder.desc("use SSLv3 (SSL)");
        builder.required(false);
        sslv3Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("k");
        builder.longOpt("insecure");
        builder.desc("trust insecure");
        builder.required(false);
        insecureOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("A");
        builder.longOpt("user-agent");
        builder.desc("user agent");
        builder.required(false);
        userAgentOption = registerOption(builder.hasArg(true).build());

        builder = org.apache.commons.cli.Option.builder("V");
        builder.longOpt("version");
        builder.desc("get the version of this library");
        builder.required(false);
        versionOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("v");
        builder.longOpt("verbose");
        builder.desc("Make the operation more talkative");
        builder.required(false);
        verboseOption = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("0");
        builder.longOpt("http1.0");
        builder.desc("http1.0 protocol");
        builder.required(false);
        http10Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("http11");
        builder.longOpt("http1.1");
        builder.desc("http1.1 protocol");
        builder.required(false);
        http11Option = registerOption(builder.hasArg(false).build());

        builder = org.apache.commons.cli.Option.builder("http2");
        builder.longOpt("http2");
        builder.desc("http2 protocol");
        builder.required(false);
        http2Option = registerOption(builder.hasArg(false).build());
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

        org.apache.commons.cli.CommandLine command;
        try {
            command = new org.apache.commons.cli.DefaultParser().parse(optionSet, pureArgs.toArray(new String[0]));
        } catch (ParseException e) {
            Logger.error(e);
            throw new ResourceException(R.string.error_curl_illegal_with_reason, e.getMessage());
        }

        if (command.hasOption(proxyOption.getOpt())) {
            throw new ResourceException(R.string.error_curl_not_support, "proxy");
        }

        CaptureRequest request = new CaptureRequest();

        String[] unknownArgs = new String[command.getArgList().size()];
        command.getArgList().toArray(unknownArgs);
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
            requestURL = requestURL.replaceFirst("^http://localhost(?=[:/?#]|$)", "http://127.0.0.1");
        }
        if (requestURL.startsWith("https://localhost")) {
            requestURL = requestURL.replaceFirst("^https://localhost(?=[:/?#]|$)", "https://127.0.0.1");
        }

        request.url = requestURL;

        if (command.hasOption(http2Option.getOpt())) {
            request.protocol = HttpProtocol.HTTP_2;
        } else if (command.hasOption(http11Option.getOpt())) {
            request.protocol = HttpProtocol.HTTP_1_1;
        } else if (command.hasOption(http10Option.getOpt())) {
            request.protocol = HttpProtocol.HTTP_1_0;
        } else if (requestURL.startsWith("http://")) {
            request.protocol = HttpProtocol.HTTP_1_1;
        }

        String method = command.getOptionValue(requestOption.getOpt());
        HttpMethod httpMethod = null;
        if (method != null) {
            httpMethod = HttpMethod.parse(method);
        } else if (command.hasOption(dataOption.getOpt()) || command.hasOption(dataBinaryOption.getOpt()) || command.hasOption(dataUrlencodeOption.getOpt()) || command.hasOption(formOption.getOpt())) {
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
            String userAgent = command.getOptionValue(userAgentOption.getOpt());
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

        if (findHeader(headers, "Accept-Encoding") == null && command.hasOption(compressedOption.getOpt())) {
            headers.add(new HttpHeader("Accept-Encoding", "deflate, gzip"));
        }

        if (findHeader(headers, "Accept") == null) {
            headers.add(new HttpHeader("Accept", "*/*"));
        }

        if (command.hasOption(dataUrlencodeOption.getOpt())) {
            headers.add(new HttpHeader("Content-Type", MimeType.FORM.mineType()));
        }

        if (command.hasOption(noKeepaliveOption.getOpt())) {
            headers.add(new HttpHeader("Connection", "Close"));
        }

        if (command.hasOption(locationOption.getOpt())) {
            String location = command.getOptionValue(locationOption.getOpt());
            if (!TextUtils.isEmpty(location)) {
                headers.add(new HttpHeader("Location", location));
            }
        }

        if (command.hasOption(proxyUserOption.getOpt())) {
            headers.add(new HttpHeader("Proxy-Authorization", "Basic " + Base64Util.encode(command.getOptionValue(proxyUserOption.getOpt()))));
        } else if (command.hasOption(proxyOption.getOpt())) {
            String proxy = command.getOptionValue(proxyOption.getOpt());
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

        if (command.hasOption(connectTimeoutOption.getOpt())) {
            String timeout = command.getOptionValue(connectTimeoutOption.getOpt());
            if (!TextUtils.isEmpty(timeout)) {
                int connectTimeoutValue = (int) (IntParser.parseSeconds(timeout) * 1000f);
                if (connectTimeoutValue > 0) {
                    request.timeout = connectTimeoutValue;
                }
            }
        }

        String protocol;
        if (command.hasOption(tlsv12Option.getOpt())) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.hasOption(tlsv11Option.getOpt())) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.hasOption(tlsv10Option.getOpt()) || command.hasOption(tlsv1Option.getOpt())) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.hasOption(sslv2Option.getOpt())) {
            protocol = StringDecryptor.decrypt("");
        } else if (command.hasOption(sslv3Option.getOpt())) {
            protocol = StringDecryptor.decrypt("");
        } else {
            return request;
        }

        request.tlsVersion = protocol;

        return request;
    }

    private static InputStream buildBody(org.apache.commons.cli.CommandLine command, List<HttpHeader> headers) throws ResourceException {
        InputStream in = null;
        if (command.hasOption(dataOption.getOpt())) {
            String contentTypeHeader = findHeader(headers, "Content-Type");
            MediaType mediaType = MediaType.parse(contentTypeHeader);
            Charset charset = mediaType == null ? null : mediaType.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
            String payload = command.getOptionValue(dataOption.getOpt());
            if (payload != null) {
                in = new ByteArrayInputStream(payload.getBytes(charset));
            }
        } else if (command.hasOption(dataBinaryOption.getOpt())) {
            in = buildDataBinaryBody(command);
        } else if (command.hasOption(dataUrlencodeOption.getOpt())) {
            String[] dataUrlencodes = command.getOptionValues(dataUrlencodeOption.getOpt());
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
        } else if (command.hasOption(formOption.getOpt())) {
            in = buildFormBody(command);
        }
        return in;
    }

    public static String toCurl(HttpCaptureRecord session) {
        CurlCommand command = new CurlCommand(session.getUrl());
        command.method = session.getMethod();
        List<HttpCaptureRecord.Entry> headers = session.getReqHeaders();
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

    private static List<HttpHeader> parseHeaders(org.apache.commons.cli.CommandLine command) {
        String[] headersValues = command.getOptionValues(headerOption.getOpt());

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

    private static org.apache.commons.cli.Option registerOption(org.apache.commons.cli.Option option) {
        optionSet.addOption(option);
        return option;
    }

    private static InputStream buildDataBinaryBody(org.apache.commons.cli.CommandLine command) throws ResourceException {
        String data = command.getOptionValue(dataBinaryOption.getOpt());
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

    private static InputStream buildFormBody(org.apache.commons.cli.CommandLine command) throws ResourceException {
        String[] forms = command.getOptionValues(formOption.getOpt());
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
