/*
 * Tests Request against an in-process HTTP server that the static initializer starts once, on a
 * free localhost port, and publishes through the teaconutil.baseUri system property. The server
 * answers from the shared bodies map. Each test stores the bodies its paths need, calls Request,
 * then removes or omits entries to check that a 404 gives an empty Optional or list instead of an
 * error. The initializer runs when the class loads, so the property is set before any test calls
 * Request.
 */
package org.jaldatro.teaconutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class RequestTest {
    /**
     * Bodies by exact path and query; any other request answers 404.
     */
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();

    static {
        try {
            // Port 0 lets the system pick a free port; the actual port is read back through
            // getAddress() below.
            var server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                // The key is the raw URI, path plus query, so a body matches only when the query
                // string is exactly as stored.
                var body = bodies.get(exchange.getRequestURI().toString());
                var bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer that no body follows, which covers both a
                // missing entry (404) and an empty stored body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            System.setProperty("teaconutil.baseUri", "http://localhost:" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void currentContestIsParsedOrEmptyOn404() throws Exception {
        bodies.put("/api/v1/contest/current", "{\"id\":2,\"name\":\"Autumn\",\"registerStart\":5}");
        assertEquals("Autumn", Request.getCurrentContest().orElseThrow().name);
        bodies.remove("/api/v1/contest/current");
        assertTrue(Request.getCurrentContest().isEmpty());
    }

    @Test
    public void fallbackIsLatestRegisterStartFirstOnTies() throws Exception {
        bodies.put("/api/v1/contest", "[{\"id\":1,\"registerStart\":1},{\"id\":2,\"registerStart\":9},"
                + "{\"id\":3,\"registerStart\":9},{\"id\":4,\"registerStart\":3}]");
        // Ids 2 and 3 share the highest registerStart, 9, and the expected 2 shows that the first
        // one listed wins.
        assertEquals(2, Request.getFallbackContest().orElseThrow().id);
        bodies.remove("/api/v1/contest");
        assertTrue(Request.getFallbackContest().isEmpty());
    }

    @Test
    public void teamsCarryTheirMembers() throws Exception {
        bodies.put("/api/v1/contest/teams?contest=4", "[{\"id\":10,\"name\":\"A\"},{\"id\":11,\"name\":\"B\"}]");
        bodies.put("/api/v1/team/members?team=10", "[{\"id\":1,\"name\":\"ada\"},{\"id\":2,\"name\":\"bo\"}]");
        var teams = Request.getTeams(4);
        assertEquals(List.of(10, 11), teams.stream().map(t -> t.id).toList());
        assertEquals(List.of("ada", "bo"), teams.get(0).members.stream().map(u -> u.name).toList());
        // Team 11 has no members entry, so its 404 becomes an empty member list and getTeams still
        // succeeds.
        assertTrue(teams.get(1).members.isEmpty());
        // Contest 5 has no teams body, so the whole result is empty.
        assertTrue(Request.getTeams(5).isEmpty());
    }

    @Test
    public void contestantsAndTeamMembersAreParsedOrEmptyOn404() throws Exception {
        bodies.put("/api/v1/users/intro?contest=6", "[{\"id\":7,\"name\":\"cy\"}]");
        bodies.put("/api/v1/team/members?team=12", "[{\"id\":8,\"name\":\"dee\"}]");
        assertEquals("cy", Request.getContestants(6).get(0).name);
        assertEquals("dee", Request.getTeamMembers(12).get(0).name);
        assertTrue(Request.getContestants(7).isEmpty());
        assertTrue(Request.getTeamMembers(13).isEmpty());
    }
}
