/*
 * Deletes issue rows whose jpd_id_ref matches no jpd_id in mc_jpd, using one statement. The
 * connection is borrowed from the DataSource and closed by try-with-resources.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.gc.GarbageCollectorException;

@Slf4j
@RequiredArgsConstructor
public class GcJpdIssuesCleaner {

    private final DataSource dataSource;

    public void run() throws GarbageCollectorException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement deleteJpdIssues = connection.prepareStatement(
                     "DELETE FROM mc_jpd_issue WHERE jpd_id_ref NOT IN (SELECT jpd_id FROM mc_jpd)")) {
            // executeUpdate returns the number of rows removed, which is zero when there are no
            // orphans.
            int deleteCount = deleteJpdIssues.executeUpdate();
            log.debug("Deleted {} JPD issue(s)", deleteCount);
        } catch (SQLException e) {
            // Wrapped as the checked GarbageCollectorException, which GarbageCollector catches and
            // logs.
            throw new GarbageCollectorException(e);
        }
    }
}
