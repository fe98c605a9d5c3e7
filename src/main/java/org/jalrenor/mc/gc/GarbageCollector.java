/*
 * Periodic cleanup of JPD-related data. Each run first checks whether this node is elected by the
 * latest Membership event. If it is, it deletes token and issue rows whose JPD is no longer in
 * mc_jpd. Then, on every node, it trims the JPD clients to the URLs of JPDs still stored. The
 * election flag is set by a subscriber on the node event bus, so until a first Membership event
 * arrives, runs skip the database deletes. Each step catches and logs its own exception, so one
 * failure does not stop the later steps.
 */
package org.jalrenor.mc.gc;

import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.events.node.EventSubscriber;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.GcJpdIssuesCleaner;
import org.jalrenor.mc.jdbc.repositories.GcJpdTokensCleaner;
import org.jalrenor.mc.jdbc.repositories.GcJpdsProvider;
import org.jalrenor.primitives.Membership;
import org.jalrenor.primitives.NodeIdSupplier;

@Slf4j
public class GarbageCollector {

    private final GcJpdsProvider jpdsProvider;
    private final JpdClients jpdClients;
    private final GcJpdIssuesCleaner jpdIssuesCleaner;
    private final GcJpdTokensCleaner jpdTokensCleaner;
    /**
     * Starts false and is rewritten on every Membership event; run reads it to decide whether this
     * node performs the database deletes.
     */
    private boolean electedForRunningGcOnDatabase;

    public GarbageCollector(
            DataSource dataSource,
            JpdClients jpdClients,
            NodeIdSupplier nodeIdSupplier,
            NodeEventBus nodeEventBus) {
        // Builds the three database helpers over the same DataSource and hands them to the
        // package-private constructor, which accepts them directly so they can be replaced.
        this(
                new GcJpdsProvider(dataSource),
                jpdClients,
                new GcJpdIssuesCleaner(dataSource),
                new GcJpdTokensCleaner(dataSource),
                nodeIdSupplier,
                nodeEventBus
        );
    }

    GarbageCollector(
            GcJpdsProvider jpdsProvider,
            JpdClients jpdClients,
            GcJpdIssuesCleaner jpdIssuesCleaner,
            GcJpdTokensCleaner jpdTokensCleaner,
            NodeIdSupplier nodeIdSupplier,
            NodeEventBus nodeEventBus) {
        this.jpdsProvider = jpdsProvider;
        this.jpdClients = jpdClients;
        this.jpdIssuesCleaner = jpdIssuesCleaner;
        this.jpdTokensCleaner = jpdTokensCleaner;
        electedForRunningGcOnDatabase = false;
        // Only the first node of the membership runs the database cleanup
        nodeEventBus.subscribe(Membership.class, new EventSubscriber<Membership>() {
            @Override
            public void onEvent(Membership event) {
                // Recomputed from scratch on each event: with node ids {a, b} and first()
                // returning a, node a gets true and node b gets false.
                electedForRunningGcOnDatabase = nodeIdSupplier.get().equals(event.getNodeIds().first());
            }
        });
    }

    public void run() {
        log.info("Garbage Collector: starting...");
        // Tokens are cleaned before issues; the two deletes are independent statements, each
        // checked against mc_jpd on its own.
        if (electedForRunningGcOnDatabase) {
            runGcOnJpdTokens();
            runGcOnJpdIssues();
        }
        // Runs whether or not this node is elected, since the client set belongs to this instance.
        runGcOnJpdClients();
        log.info("Garbage Collector: done");
    }

    private void runGcOnJpdClients() {
        try {
            // If loading fails, keepOnly is never called and the clients stay unchanged; an empty
            // mc_jpd gives an empty URL set to keepOnly.
            Set<Jpd> jpdsToKeep = jpdsProvider.getExistingJpds();
            jpdClients.keepOnly(jpdsToKeep.stream().map(Jpd::getUrl).collect(Collectors.toSet()));
        } catch (Exception e) {
            // Passing e as the last argument makes SLF4J log its stack trace as well as the
            // message.
            log.warn("GC on JPD clients failed: {}", e.getMessage(), e);
        }
    }

    private void runGcOnJpdIssues() {
        try {
            jpdIssuesCleaner.run();
        } catch (Exception e) {
            log.warn("GC on JPD issues failed: {}", e.getMessage(), e);
        }
    }

    private void runGcOnJpdTokens() {
        try {
            jpdTokensCleaner.run();
        } catch (Exception e) {
            log.warn("GC on JPD tokens failed: {}", e.getMessage(), e);
        }
    }
}
