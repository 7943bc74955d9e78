/*
 * Stand-in for the app's backend server, which can't be had (plain, in-memory; the SMS gateway and
 * the payment provider are not rebuilt). This file: the statistics, computed from the answer
 * records and unlocks the terminals posted (HomeSummaryResp, HomeChartScoreResp, HomeChartUnlockResp).
 */
package server;

import server.BackendServer.ApiError;
import server.State.Record;
import server.State.Terminal;
import server.State.Unlock;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.State.map;

/**
 * Builds per-terminal statistics from its answer records and unlocks: summary combines today's and
 * all-time score extremes and counts, unlock counts and total minutes (counting only unlocks whose
 * status is "1"), a seven-day score chart ending today and a four-week unlock chart, all as
 * string-valued maps; day parses request dates, keeping only the first ten characters, and rejects
 * malformed ones with a 400 ApiError.
 */
final class Stats {
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");

    private Stats() {
    }

    /** A yyyy-MM-dd date (a longer timestamp is cut to its date), or def when absent. */
    static LocalDate day(String v, LocalDate def) {
        if (v == null) return def;
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "日期格式应为 yyyy-MM-dd: " + v);
        }
    }

    private static List<Record> on(Terminal t, LocalDate d) {
        List<Record> out = new ArrayList<>();
        for (Record r : t.records) if (d == null || r.at.toLocalDate().equals(d)) out.add(r);
        return out;
    }

    private static String max(List<Record> rs) {
        return rs.isEmpty() ? "0" : String.valueOf(rs.stream().mapToInt(r -> r.scoreValue).max().getAsInt());
    }

    private static String min(List<Record> rs) {
        return rs.isEmpty() ? "0" : String.valueOf(rs.stream().mapToInt(r -> r.scoreValue).min().getAsInt());
    }

    private static int sum(List<Record> rs, java.util.function.Function<Record, String> f) {
        int n = 0;
        for (Record r : rs) n += Integer.parseInt(f.apply(r));
        return n;
    }

    private static boolean unlocked(Unlock u) {
        return "1".equals(u.status);
    }

    static Map<String, Object> summary(Terminal t) {
        LocalDate today = LocalDate.now();
        List<Record> day = on(t, today), all = on(t, null);
        long dayUnlocks = t.unlocks.stream().filter(u -> unlocked(u) && u.at.toLocalDate().equals(today)).count();
        long allUnlocks = t.unlocks.stream().filter(Stats::unlocked).count();
        int useTime = t.unlocks.stream().filter(Stats::unlocked).mapToInt(u -> Integer.parseInt(u.realUseTime)).sum();
        Map<String, Object> answer = map("terminalId", t.id, "goal", t.lock.goal,
                "dayMaxScore", Integer.parseInt(max(day)), "dayMinScore", min(day),
                "historyMaxScore", max(all), "historyMinScore", min(all),
                "dayAnswerCount", String.valueOf(day.size()), "historyAnswerCount", String.valueOf(all.size()),
                "questionCount", String.valueOf(sum(day, r -> r.questionCount)),
                "correctCount", String.valueOf(sum(day, r -> r.correctCount)),
                "wrongCount", String.valueOf(sum(day, r -> r.wrongCount)));
        Map<String, Object> unlock = map("terminalId", t.id, "dayUnlockCount", String.valueOf(dayUnlocks),
                "historyUnlockCount", String.valueOf(allUnlocks), "totalUnlockUseTime", String.valueOf(useTime));
        return map("terminalId", t.id, "useDay", String.valueOf(ChronoUnit.DAYS.between(t.created, today) + 1),
                "dayActiveCount", String.valueOf(dayUnlocks), "answerOverview", answer, "unlockOverview", unlock,
                "scoreCharts", scoreChart(t, today.minusDays(6), today), "unlockCharts", unlockChart(t, 4));
    }

    /** One entry per day from start to end: highest and lowest score ("0" on days without answers). */
    static List<Map<String, Object>> scoreChart(Terminal t, LocalDate start, LocalDate end) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            List<Record> rs = on(t, d);
            out.add(map("monthDay", d.format(MONTH_DAY), "maxScore", max(rs), "minScore", min(rs)));
        }
        return out;
    }

    /** Minutes unlocked per week for the last weeks, keyed by the week's Monday, oldest first. */
    static List<Map<String, Object>> unlockChart(Terminal t, int weeks) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = weeks - 1; i >= 0; i--) {
            LocalDate from = monday.minusWeeks(i), to = from.plusDays(7);
            int minutes = 0;
            for (Unlock u : t.unlocks) {
                LocalDate d = u.at.toLocalDate();
                if (unlocked(u) && !d.isBefore(from) && d.isBefore(to)) minutes += Integer.parseInt(u.realUseTime);
            }
            out.add(map("terminalId", t.id, "weekMonday", from.toString(), "unlockTime", String.valueOf(minutes)));
        }
        return out;
    }
}
