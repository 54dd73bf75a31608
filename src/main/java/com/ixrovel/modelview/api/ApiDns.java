/*
 * Resolves a host name through the system resolver for OkHttp and returns every address with the
 * IPv4 ones placed ahead of the IPv6 ones, so connections try IPv4 first. A NullPointerException
 * from the platform lookup is rethrown as an UnknownHostException that keeps the original as its
 * cause.
 */
package com.ixrovel.modelview.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class ApiDns implements Dns {
    @Override public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            List<InetAddress> result = new ArrayList<>();

            // IPv4 addresses first
            for (InetAddress address : InetAddress.getAllByName(hostname)) {
                if (address instanceof Inet4Address) {
                    // Inserting at index 0 also reverses the order among IPv4 addresses, so A1, A2
                    // comes back as A2, A1.
                    result.add(0, address);
                } else {
                    result.add(address);
                }
            }

            return result;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
