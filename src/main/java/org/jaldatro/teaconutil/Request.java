/*
 * Fetches contest, user and team data as JSON over HTTP from a root address set by a system
 * property, decoding it with Gson. Each fetch sends a GET through one shared HttpClient. Any
 * status other than 200 is treated as no data, giving an empty Optional or an empty list, while
 * transport errors and interruption still propagate. getTeams calls getTeamMembers once per team
 * to fill in its members, and getFallbackContest chooses from the result of getContests.
 */
package org.jaldatro.teaconutil;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jaldatro.teaconutil.api.model.ContestInfo;
import org.jaldatro.teaconutil.api.model.TeamIntro;
import org.jaldatro.teaconutil.api.model.UserIntro;

public final class Request {
    /**
     * Read once when the class loads, so setting the property later has no effect; each path
     * starts with a slash and is appended as is.
     */
    public static final String BASE_URI = System.getProperty("teaconutil.baseUri", "https://jam-portal.example");

    private static final HttpClient client = HttpClient.newBuilder().build();

    private static final Gson gson = new Gson();

    /**
     * Anonymous TypeToken subclasses keep the generic element type, so Gson builds lists of the
     * model class instead of lists of maps.
     */
    private static final TypeToken<List<UserIntro>> USER_INTRO_LIST_TYPE = new TypeToken<>() {};
    private static final TypeToken<List<ContestInfo>> CONTEST_INFO_LIST_TYPE = new TypeToken<>() {};
    private static final TypeToken<List<TeamIntro>> TEAM_INTRO_LIST_TYPE = new TypeToken<>() {};

    public static Optional<ContestInfo> getCurrentContest() throws IOException, InterruptedException {
        var req = HttpRequest.newBuilder()
                .GET().uri(URI.create(BASE_URI + "/api/v1/contest/current")).build();
        var resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Only exactly 200 counts as success, so even a 204 yields an empty Optional.
        if (resp.statusCode() != 200) {
            return Optional.empty();
        }
        return Optional.of(gson.fromJson(resp.body(), ContestInfo.class));
    }

    public static List<UserIntro> getContestants(int contestId) throws IOException, InterruptedException {
        var req = HttpRequest.newBuilder()
                .GET().uri(URI.create(BASE_URI + "/api/v1/users/intro?contest=" + contestId)).build();
        var resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (resp.statusCode() != 200) {
            return Collections.emptyList();
        }
        return gson.fromJson(resp.body(), USER_INTRO_LIST_TYPE.getType());
    }

    public static List<UserIntro> getTeamMembers(int teamId) throws IOException, InterruptedException {
        var req = HttpRequest.newBuilder()
                .GET().uri(URI.create(BASE_URI + "/api/v1/team/members?team=" + teamId)).build();
        var resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (resp.statusCode() != 200) {
            return Collections.emptyList();
        }
        return gson.fromJson(resp.body(), USER_INTRO_LIST_TYPE.getType());
    }

    public static List<TeamIntro> getTeams(int contestId) throws IOException, InterruptedException {
        var req = HttpRequest.newBuilder()
                .GET().uri(URI.create(BASE_URI + "/api/v1/contest/teams?contest=" + contestId)).build();
        var resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (resp.statusCode() != 200) {
            return Collections.emptyList();
        }
        // Each team comes back without members; the stream below fills them in with one extra
        // request per team.
        List<TeamIntro> teams = gson.fromJson(resp.body(), TEAM_INTRO_LIST_TYPE.getType());
        var builder = ImmutableList.<TeamIntro>builder();
        // fetch each team's member list concurrently
        builder.addAll(teams.stream().parallel()
                .peek(t -> {
                    try {
                        // Runs on the common fork-join pool and assigns to the team object in
                        // place; the lambda cannot throw checked exceptions, so failures surface
                        // from getTeams as an unchecked RuntimeException.
                        t.members = getTeamMembers(t.id);
                    } catch (IOException | InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                })
                .toList());
        // toList keeps encounter order, so teams stay in response order inside an immutable list,
        // although the team objects themselves remain mutable.
        return builder.build();
    }

    public static List<ContestInfo> getContests() throws IOException, InterruptedException {
        var req = HttpRequest.newBuilder()
                .GET().uri(URI.create(BASE_URI + "/api/v1/contest")).build();
        var resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (resp.statusCode() != 200) {
            return Collections.emptyList();
        }
        return gson.fromJson(resp.body(), CONTEST_INFO_LIST_TYPE.getType());
    }

    public static Optional<ContestInfo> getFallbackContest() throws IOException, InterruptedException {
        var contests = getContests();
        // Empty both when the service answers with a non-200 status and when it returns an empty
        // array.
        if (contests.isEmpty()) {
            return Optional.empty();
        }
        // pick the contest whose registration opened most recently
        var result = contests.get(0);
        for (var contest : contests) {
            // The strict comparison keeps the earliest of tied entries; with registerStart values
            // 5, 9, 9 the contest at index 1 wins.
            if (contest.registerStart > result.registerStart) {
                result = contest;
            }
        }
        return Optional.of(result);
    }
}
