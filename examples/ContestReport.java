// Prints the current contest (or the fallback one), its teams with their members, and its contestants.

import org.jaldatro.teaconutil.Request;

public class ContestReport {
    public static void main(String[] args) throws Exception {
        var contest = Request.getCurrentContest();
        if (contest.isEmpty()) {
            // Reached only when there is no current contest; the tests show the fallback is the
            // contest with the latest registerStart, the first listed on ties.
            contest = Request.getFallbackContest();
            System.out.println("No current contest; falling back to the latest one.");
        }
        // Checked again because the fallback is empty too when the contest list returns 404, so
        // get() below never meets an empty Optional.
        if (contest.isEmpty()) {
            System.out.println("No contests.");
            return;
        }
        var c = contest.get();
        System.out.println("Contest " + c.id + ": " + c.name);
        for (var team : Request.getTeams(c.id)) {
            var names = team.members.stream().map(u -> u.name).toList();
            System.out.println("  Team " + team.id + " " + team.name + ": " + String.join(", ", names));
        }
        var contestants = Request.getContestants(c.id).stream().map(u -> u.name).toList();
        System.out.println("Contestants: " + String.join(", ", contestants));
    }
}
