/*
 * Reads every row of mc_jpd and turns each url and legacy flag into a Jpd built around a
 * JpdBaseUrl. The rows are returned as a set, from which GarbageCollector derives the URLs of the
 * clients to keep.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.gc.GarbageCollectorException;
import org.jalrenor.mc.gc.Jpd;

@RequiredArgsConstructor
public class GcJpdsProvider {

    private final DataSource dataSource;

    public Set<Jpd> getExistingJpds() throws GarbageCollectorException {
        // Stays empty, and is returned empty, when mc_jpd has no rows.
        Set<Jpd> jpds = new HashSet<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement selectUrls = connection.prepareStatement("SELECT url, legacy FROM mc_jpd");
             ResultSet rs = selectUrls.executeQuery()) {
            while (rs.next()) {
                String url = rs.getString(1);
                // The legacy column is read as an integer and converted to a boolean by
                // SqlTypeConverter.
                boolean isLegacy = SqlTypeConverter.parseBoolean(rs.getInt(2));
                // One url rejected by JpdBaseUrl.create aborts the whole read, so no partial set
                // is ever returned.
                jpds.add(new Jpd(JpdBaseUrl.create(url, isLegacy)));
            }
        } catch (SQLException | InvalidJpdBaseUrlException e) {
            // Both SQL and URL failures reach the caller as a GarbageCollectorException.
            throw new GarbageCollectorException(e);
        }
        return jpds;
    }
}
