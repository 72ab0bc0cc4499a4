/*
 * Static helpers for request signing and signing-key inspection. sortParams, joinParams and
 * md5Lower compose: sorted entries become one key=value string joined by ampersands, and md5Lower
 * turns that string into lowercase MD5 hex. getSignatureMd5 reads the signing certificate of a
 * fixed installed package, prints its details and hashes, and returns the MD5 hex. digest computes
 * each of those hashes.
 */
package com.fenmedex.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.EncryptUtils;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RequestSigner {

    public static ArrayList<Map.Entry<String, String>> sortParams(Map<String, String> params) {
        // Works on a copy of the entry set, so the map itself is not reordered. Collections.sort
        // is stable, so keys equal ignoring case keep the map's iteration order. Keys b, A, c sort
        // to A, b, c.
        ArrayList<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> left, Map.Entry<String, String> right) {
                return left.getKey().compareToIgnoreCase(right.getKey());
            }
        });
        return list;
    }

    public static String joinParams(List<Map.Entry<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params) {
            // Each entry is prefixed with an ampersand and the first one is removed afterwards.
            // (a,1),(b,2) gives a=1&b=2, and an empty list gives an empty string. Keys and values
            // are not encoded.
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    public static String md5Lower(String data) {
        String md5 = EncryptUtils.encryptMD5ToString(data).toLowerCase();
        // The hash is logged on every call.
        Logger.d(md5);
        return md5;
    }

    /**
     * 获取签名信息的md5值
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureMd5(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.fenmedex.Nuandong", PackageManager.GET_SIGNATURES);
            // Only the first signature is used. Any failure here or below, including an unknown
            // package, is caught and yields an empty string.
            Signature sign = packageInfo.signatures[0];
            String md5 = ConvertUtils.bytes2HexString(digest(sign.toByteArray(), "MD5"));
            String sha1 = ConvertUtils.bytes2HexString(digest(sign.toByteArray(), "SHA1"));
            String sha256 = ConvertUtils.bytes2HexString(digest(sign.toByteArray(), "SHA256"));

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
            String signName = cert.getSigAlgName();//获取签名算法名。如：“SHA1withRSA”
            String pubKey = cert.getPublicKey().toString();//获取公钥
            String signNumber = cert.getSerialNumber().toString();//获取签名证书序列号
            String subjectDN = cert.getSubjectDN().toString();// 获取证书主体信息

            System.out.println("signName:" + signName);
            System.out.println("pubKey:" + pubKey);
            System.out.println("signNumber:" + signNumber);
            System.out.println("subjectDN:" + subjectDN);
            System.out.println("md5:" + md5);
            System.out.println("sha1:" + sha1);
            System.out.println("sha256:" + sha256);

            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] digest(byte[] bytes, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);//如"MD5"、"SHA1"、"SHA256"
            md.update(bytes);
            return md.digest();
        } catch (Exception ignore) {
            return new byte[0];
        }
    }


}
