// Part of the backend stand-in (stubs/backend): the exams (考试) under api/student/exam/: courses with
// exams, the exam list (by courses, passed or not), the answer card with the time limit, one question,
// the submission (graded against the right answers), the result with the class rank, the per-question
// analysis and the count of exams still to do.
//
// Data (data.json): "exams" [{id, examinationName, courseId (an "exerciseCourses" id), examinationTime
// (the time limit in seconds), createTime and deadline ("yyyy-MM-dd", a deadline lasts to the end of that
// day), groups:[{id, groupName, questions:[{id (a "questions" id), points}]}]}]. Essays (type 5) are not
// graded and their points are not in the objective total. Passed: score >= "standard".examinationPass
// percent of the objective total.
//
// State: the graded submissions of all students, State.slot("exams", "results") (result id -> Sheet); a
// student's sheets in State.slot(userid, "exams") ("exam:<examId>" -> Sheet). One submission per exam. Wrongly
// answered questions go into ExercisesApi.mistakes(state, userid) like the exercises' ones, with
// "examinationId" = the exam id and "courseUnitId" = -255 (the app's course unit of exams).
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ExamApi implements Module {
    private static final String P = "api/student/exam";

    /** One student's graded submission of one exam. */
    static final class Sheet {
        long id;
        String userid;
        long examId;
        long elapsed;
        long submitTime;
        int score;
        int objectiveScore;
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        final Map<Long, Integer> status = new LinkedHashMap<>();
    }

    @Override
    public void register(BackendServer s) {
        s.route("GET", P + "/course/list", this::courses);
        s.route("GET", P + "/list", this::list);
        s.route("GET", P + "/answer/card", this::card);
        s.route("GET", P + "/question/result", this::analysis);
        s.route("GET", P + "/question/{questionId}", this::question);
        s.route("POST", P, this::submit);
        s.route("GET", P + "/result", this::result);
        s.route("GET", P + "/unfinished/count", this::unfinished);
    }

    private static String userid(Req req) throws ApiError {
        return Data.str(req.requireUser(), "userid");
    }

    private static JsonObject exam(Req req) throws ApiError {
        JsonObject exam = req.data().find("exams", "id", req.param("examinationId"));
        if (exam == null) throw new ApiError(404, "考试不存在");
        return exam;
    }

    private static Map<Long, Sheet> sheets(Req req) {
        return req.state().slot("exams", "results", ConcurrentHashMap::new);
    }

    /** The student's sheet of the exam, or null before submitting. */
    private static Sheet sheet(Req req, String userid, JsonObject exam) {
        Map<String, Sheet> mine = req.state().slot(userid, "exams", ConcurrentHashMap::new);
        return mine.get("exam:" + Data.str(exam, "id"));
    }

    private static long millis(JsonObject exam, String field, boolean endOfDay) {
        LocalDate day = LocalDate.parse(Data.str(exam, field));
        return day.atTime(endOfDay ? LocalTime.MAX : LocalTime.MIN).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean passed(Req req, Sheet s) {
        return s.score * 100 >= Data.num(req.data().obj("standard"), "examinationPass", 90) * s.objectiveScore;
    }

    /** Every question entry of the exam ({id, points, group}) in paper order. */
    private static List<JsonObject> entries(JsonObject exam) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : exam.getAsJsonArray("groups")) {
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.add("group", g.getAsJsonObject().get("id"));
                list.add(entry);
            }
        }
        return list;
    }

    private static int objectiveScore(Req req, JsonObject exam) {
        int total = 0;
        for (JsonObject e : entries(exam)) {
            JsonObject q = ExercisesApi.question(req.data(), e.get("id").getAsLong());
            if (q != null && q.get("questionType").getAsInt() != 5) total += Data.num(e, "points", 0);
        }
        return total;
    }

    private Object courses(Req req) throws ApiError {
        req.requireUser();
        JsonArray list = new JsonArray();
        for (JsonElement c : req.data().list("exerciseCourses")) {
            if (Data.find(req.data().list("exams"), "courseId", Data.str(c.getAsJsonObject(), "id")) != null) list.add(c);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private Object list(Req req) throws ApiError {
        String userid = userid(req);
        List<String> courseIds = new ArrayList<>();
        for (String id : req.param("courseIds", "").split(",")) if (!id.trim().isEmpty()) courseIds.add(id.trim());
        boolean pass = req.intParam("isPass", 0) == 1;
        JsonArray list = new JsonArray();
        for (JsonElement e : req.data().list("exams")) {
            JsonObject exam = e.getAsJsonObject();
            if (!courseIds.isEmpty() && !courseIds.contains(Data.str(exam, "courseId"))) continue;
            Sheet s = sheet(req, userid, exam);
            if ((s != null && passed(req, s)) != pass) continue;
            JsonObject course = req.data().find("exerciseCourses", "id", Data.str(exam, "courseId"));
            JsonObject item = new JsonObject();
            item.add("id", exam.get("id"));
            item.add("examinationName", exam.get("examinationName"));
            item.addProperty("courseName", Data.str(course, "courseName"));
            item.addProperty("isFinish", s == null ? 0 : 1);
            item.addProperty("score", s == null ? 0 : s.score);
            item.addProperty("objectiveScore", objectiveScore(req, exam));
            item.addProperty("createTime", s == null ? millis(exam, "createTime", false) : s.submitTime);
            item.addProperty("deadline", millis(exam, "deadline", true));
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private Object card(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject exam = exam(req);
        Sheet s = sheet(req, userid, exam);
        JsonArray groups = new JsonArray();
        int rank = 0;
        for (JsonElement g : exam.getAsJsonArray("groups")) {
            JsonArray questions = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("questions")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                JsonObject q = ExercisesApi.question(req.data(), id);
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("questionId", id);
                item.add("questionType", q.get("questionType"));
                item.addProperty("rank", ++rank);
                item.addProperty("isFinish", s != null && s.answers.containsKey(id) ? 1 : 0);
                item.addProperty("stemName", ExercisesApi.json(req, q.get("stem")));
                questions.add(item);
            }
            JsonObject group = new JsonObject();
            group.add("id", g.getAsJsonObject().get("id"));
            group.add("groupName", g.getAsJsonObject().get("groupName"));
            group.add("questions", questions);
            groups.add(group);
        }
        JsonObject d = new JsonObject();
        d.add("examinationName", exam.get("examinationName"));
        d.add("examinationTime", exam.get("examinationTime"));
        d.add("examinationGroups", groups);
        return d;
    }

    /** A question of some exam, without its right answers (the answers stay on the phone until submitting). */
    private Object question(Req req) throws ApiError {
        req.requireUser();
        String id = req.pathParam("questionId");
        for (JsonElement e : req.data().list("exams")) {
            for (JsonObject entry : entries(e.getAsJsonObject())) {
                if (Data.str(entry, "id").equals(id)) {
                    return ExercisesApi.questionBase(req, ExercisesApi.question(req.data(), entry.get("id").getAsLong()), null, false);
                }
            }
        }
        throw new ApiError(404, "题目不存在");
    }

    /** Grades the paper: each answered question against its right answer, points for the right ones. */
    private Object submit(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject exam = exam(req);
        Map<Long, JsonObject> given = new LinkedHashMap<>();
        JsonElement questions = req.params().get("questions");
        if (questions != null && questions.isJsonArray()) {
            for (JsonElement e : questions.getAsJsonArray()) {
                if (!e.isJsonObject() || Data.str(e.getAsJsonObject(), "questionId") == null) continue;
                JsonObject answer = new JsonObject();
                for (String k : new String[]{"optionAnswer", "fillAnswer", "essayAnswerImages"}) {
                    JsonElement v = e.getAsJsonObject().get(k);
                    if (v != null && v.isJsonArray()) answer.add(k, v);
                }
                given.put((long) Double.parseDouble(Data.str(e.getAsJsonObject(), "questionId")), answer);
            }
        }
        Map<String, Sheet> mine = req.state().slot(userid, "exams", ConcurrentHashMap::new);
        synchronized (mine) {
            if (mine.containsKey("exam:" + Data.str(exam, "id"))) throw new ApiError(400, "试卷已提交");
            Sheet s = new Sheet();
            s.id = req.state().slot("exams", "resultIds", () -> new AtomicLong(70000)).incrementAndGet();
            s.userid = userid;
            s.examId = exam.get("id").getAsLong();
            s.submitTime = System.currentTimeMillis();
            s.elapsed = Math.max(0, Math.min(req.intParam("time", 0), Data.num(exam, "examinationTime", 0)));
            for (JsonObject entry : entries(exam)) {
                long id = entry.get("id").getAsLong();
                JsonObject q = ExercisesApi.question(req.data(), id);
                JsonObject answer = given.get(id);
                int status = ExercisesApi.grade(q, answer);
                int points = Data.num(entry, "points", 0);
                s.status.put(id, status);
                if (answer != null) s.answers.put(id, answer);
                if (q.get("questionType").getAsInt() != 5) s.objectiveScore += points;
                if (status == 1) s.score += points;
                if (status == 2) {
                    JsonObject m = new JsonObject();
                    m.addProperty("questionId", id);
                    m.add("courseId", exam.get("courseId"));
                    m.addProperty("examinationId", s.examId);
                    m.addProperty("courseUnitId", -255L);
                    m.add("answer", answer.deepCopy());
                    m.addProperty("time", s.submitTime);
                    ExercisesApi.mistakes(req.state(), userid).add(m);
                }
            }
            sheets(req).put(s.id, s);
            mine.put("exam:" + s.examId, s);
            req.server().log("exam " + s.examId + " submitted by " + userid + ": " + s.score + "/" + s.objectiveScore);
        }
        return null;
    }

    private Object result(Req req) throws ApiError {
        JsonObject exam = exam(req);
        Sheet s = sheet(req, userid(req), exam);
        if (s == null) throw new ApiError(404, "暂无考试结果");
        int number = 0;
        int above = 0;
        for (Sheet o : sheets(req).values()) {
            if (o.examId != s.examId) continue;
            number++;
            if (o.score > s.score) above++;
        }
        JsonArray groups = new JsonArray();
        int rank = 0;
        for (JsonElement g : exam.getAsJsonArray("groups")) {
            JsonArray questions = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("questions")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                JsonObject item = new JsonObject();
                item.addProperty("questionId", id);
                item.add("questionType", ExercisesApi.question(req.data(), id).get("questionType"));
                item.addProperty("rank", ++rank);
                item.addProperty("answerStatus", s.status.get(id));
                questions.add(item);
            }
            JsonObject group = new JsonObject();
            group.add("groupName", g.getAsJsonObject().get("groupName"));
            group.add("questions", questions);
            groups.add(group);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", s.id);
        d.add("examinationName", exam.get("examinationName"));
        d.addProperty("rank", above + 1);
        d.addProperty("number", number);
        d.addProperty("score", s.score);
        d.addProperty("objectiveScore", s.objectiveScore);
        d.addProperty("elapsedTime", s.elapsed);
        d.add("examinationGroups", groups);
        return d;
    }

    /** One question of a submitted paper: the student's answer, the right one and the analysis. */
    private Object analysis(Req req) throws ApiError {
        String userid = userid(req);
        Sheet s = sheets(req).get((long) Double.parseDouble(req.param("resultId", "-1")));
        if (s == null || !s.userid.equals(userid)) throw new ApiError(404, "考试结果不存在");
        long id = (long) Double.parseDouble(req.param("questionId", "-1"));
        Integer status = s.status.get(id);
        if (status == null) throw new ApiError(404, "题目不存在");
        JsonObject q = ExercisesApi.question(req.data(), id);
        JsonObject answer = s.answers.get(id);
        JsonObject d = ExercisesApi.analysisOf(req, q, answer);
        d.addProperty("rank", new ArrayList<>(s.status.keySet()).indexOf(id) + 1);
        d.addProperty("answerStatus", status);
        return d;
    }

    /** Exams not submitted yet whose deadline has not passed. */
    private Object unfinished(Req req) throws ApiError {
        String userid = userid(req);
        int count = 0;
        for (JsonElement e : req.data().list("exams")) {
            JsonObject exam = e.getAsJsonObject();
            if (sheet(req, userid, exam) == null && millis(exam, "deadline", true) >= System.currentTimeMillis()) count++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", count);
        return d;
    }
}
