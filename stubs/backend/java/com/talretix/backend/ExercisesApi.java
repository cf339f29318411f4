// Part of the backend stand-in (stubs/backend): the exercise sets (测验) under api/student/examination/:
// course list, set list (by courses, passed or not, paged), progress and questions, answers, commit,
// elapsed time, result, restart and per-question analysis.
//
// Data (data.json): "exerciseCourses" [{id, courseName}], "exerciseSets" [{id, examinationName, courseId,
// courseUnitId, courseUnitName, questions:[question ids]}], "questions" [{id, questionType (1 single,
// 2 multiple, 3 fill-in, 4 judge, 5 essay), stem:{title, material}, options:[{id, text, right}],
// fillAnswer:[[accepted answers of blank 1], ...], analysis:{title, material}, degreeOfDifficulty,
// courseSections}]. Pass mark: "standard".examinationPass. Material "url"/"cover" values without a scheme
// are paths on this server. Stems, options and analysis go out as JSON strings {"title","material"}.
//
// State, per student (State.slot(userid, ...)):
// - "exercise:<examinationId>": an Attempt (answers sent, elapsed seconds, submitted, last result id,
//   passed). Keyed by the set alone, whatever courseUnitId the app sends with it.
// - "mistakes": List<JsonObject>, one entry per wrongly answered question of every committed set, oldest
//   first: {"questionId": long, "courseId": int, "examinationId": long, "courseUnitId": long,
//   "answer": {the answer fields as sent: optionAnswer [option ids] | fillAnswer [texts] |
//   essayAnswerImages [urls]}, "time": epoch millis}. Read it with ExercisesApi.mistakes(state, userid);
//   questions by id with ExercisesApi.question(data, id). (For the mistake book.)
// Results of all students: State.slot("exercises", "results") (result id -> Result).
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers the exercise-set routes on the server, and each handler resolves the signed-in student
 * and the requested set before locking that student's Attempt for the set. Answers posted per
 * question are stored only when something was given, and they are refused after a commit until
 * restart clears them. Commit grades each question with grade(), stores a Result under an id from
 * a shared counter and appends wrong answers to the student's mistakes. It marks the set passed
 * when accuracy reaches the pass mark, which defaults to 90. The result route compares the
 * student's latest Result with the mean of each student's latest Result for the same set.
 */
public final class ExercisesApi implements Module {
    private static final String P = "api/student/examination/";

    /** One student's current attempt at one set. */
    static final class Attempt {
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        long elapsed;
        boolean started;
        boolean submitted;
        long resultId = -1;
        boolean passed;
    }

    /** A committed attempt, graded. */
    static final class Result {
        long id;
        String userid;
        long examinationId;
        long courseUnitId;
        long elapsed;
        int accuracy;
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        final Map<Long, Integer> status = new LinkedHashMap<>();
    }

    @Override
    public void register(BackendServer s) {
        s.route("GET", P + "course/list", this::courses);
        s.route("GET", P + "list", this::list);
        s.route("GET", P + "progress/info", this::progressInfo);
        s.route("GET", P + "progress/question", this::question);
        s.route("POST", P + "progress/question", this::answer);
        s.route("POST", P + "update", this::start);
        s.route("POST", P + "progress", this::commit);
        s.route("GET", P + "progress/time/refresh", this::refreshTime);
        s.route("GET", P + "result", this::result);
        s.route("GET", P + "restart", this::restart);
        s.route("GET", P + "result/question", this::analysis);
    }

    public static JsonObject question(Data data, long id) {
        return Data.find(data.list("questions"), "id", String.valueOf(id));
    }

    public static List<JsonObject> mistakes(State state, String userid) {
        return state.slot(userid, "mistakes", () -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static String userid(Req req) throws ApiError {
        return Data.str(req.requireUser(), "userid");
    }

    private static JsonObject set(Req req) throws ApiError {
        JsonObject set = req.data().find("exerciseSets", "id", req.param("examinationId"));
        if (set == null) throw new ApiError(404, "测验不存在");
        return set;
    }

    private static Attempt attempt(Req req, String userid, JsonObject set) {
        return req.state().slot(userid, "exercise:" + Data.str(set, "id"), Attempt::new);
    }

    static Map<Long, Result> results(Req req) {
        return req.state().slot("exercises", "results", ConcurrentHashMap::new);
    }

    private static int passMark(Req req) {
        return Data.num(req.data().obj("standard"), "examinationPass", 90);
    }

    private static List<JsonObject> questions(Req req, JsonObject set) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : set.getAsJsonArray("questions")) {
            JsonObject q = question(req.data(), id.getAsLong());
            if (q != null) list.add(q);
        }
        return list;
    }

    static long lng(Req req, String name) throws ApiError {
        try {
            return (long) Double.parseDouble(req.param(name));
        } catch (RuntimeException e) {
            throw new ApiError(400, "缺少参数" + name);
        }
    }

    private Object courses(Req req) throws ApiError {
        req.requireUser();
        JsonObject d = new JsonObject();
        d.add("list", req.data().list("exerciseCourses"));
        return d;
    }

    private Object list(Req req) throws ApiError {
        String userid = userid(req);
        Set<String> courseIds = new HashSet<>();
        for (String id : req.param("courseIds", "").split(",")) if (!id.trim().isEmpty()) courseIds.add(id.trim());
        boolean pass = req.intParam("isPass", 0) == 1;
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        JsonArray all = new JsonArray();
        for (JsonElement e : req.data().list("exerciseSets")) {
            JsonObject set = e.getAsJsonObject();
            if (!courseIds.isEmpty() && !courseIds.contains(Data.str(set, "courseId"))) continue;
            Attempt a = attempt(req, userid, set);
            synchronized (a) {
                if (a.passed != pass) continue;
                List<JsonObject> qs = questions(req, set);
                int finished = 0;
                for (JsonObject q : qs) if (isFinished(q, a.answers.get(q.get("id").getAsLong()))) finished++;
                Result r = results(req).get(a.resultId);
                JsonObject item = new JsonObject();
                item.add("id", set.get("id"));
                item.add("examinationName", set.get("examinationName"));
                item.add("courseUnitId", set.get("courseUnitId"));
                item.add("courseUnitName", set.get("courseUnitName"));
                JsonObject course = req.data().find("exerciseCourses", "id", Data.str(set, "courseId"));
                item.addProperty("courseName", Data.str(course, "courseName"));
                item.addProperty("questionCount", qs.size());
                item.addProperty("finishQuestionCount", finished);
                item.addProperty("accuracy", r == null ? 0 : r.accuracy);
                item.addProperty("finishStatus", a.submitted ? 2 : a.started ? 1 : 0);
                item.addProperty("isPass", a.passed ? 1 : 0);
                all.add(item);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) page.add(all.get(i));
        JsonObject p = new JsonObject();
        p.addProperty("pageIndex", pageIndex);
        p.addProperty("pageSize", pageSize);
        p.addProperty("totalItem", all.size());
        p.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        JsonObject d = new JsonObject();
        d.add("page", p);
        d.add("list", page);
        return d;
    }

    private Object progressInfo(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject set = set(req);
        Attempt a = attempt(req, userid, set);
        JsonArray list = new JsonArray();
        synchronized (a) {
            int rank = 0;
            for (JsonObject q : questions(req, set)) {
                long id = q.get("id").getAsLong();
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("questionId", id);
                item.add("questionType", q.get("questionType"));
                item.addProperty("rank", ++rank);
                item.addProperty("isFinish", isFinished(q, a.answers.get(id)) ? 1 : 0);
                item.addProperty("stemName", json(req, q.get("stem")));
                list.add(item);
            }
            JsonObject d = new JsonObject();
            d.add("examinationName", set.get("examinationName"));
            d.addProperty("elapsedTime", a.elapsed);
            d.add("questions", list);
            return d;
        }
    }

    private JsonObject setQuestion(Req req, JsonObject set) throws ApiError {
        long id = lng(req, "questionId");
        for (JsonElement e : set.getAsJsonArray("questions")) {
            if (e.getAsLong() == id) {
                JsonObject q = question(req.data(), id);
                if (q != null) return q;
            }
        }
        throw new ApiError(404, "题目不存在");
    }

    private Object question(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject set = set(req);
        JsonObject q = setQuestion(req, set);
        Attempt a = attempt(req, userid, set);
        synchronized (a) {
            JsonObject answer = a.answers.get(q.get("id").getAsLong());
            JsonObject d = questionBase(req, q, answer, false);
            if (answer != null) d.add("answer", answerOut(req, q, answer));
            return d;
        }
    }

    private Object answer(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject set = set(req);
        JsonObject q = setQuestion(req, set);
        Attempt a = attempt(req, userid, set);
        JsonObject answer = new JsonObject();
        for (String k : new String[]{"optionAnswer", "fillAnswer", "essayAnswerImages"}) {
            JsonElement v = req.params().get(k);
            if (v != null && v.isJsonArray()) answer.add(k, v);
        }
        synchronized (a) {
            if (a.submitted) throw new ApiError(400, "测验已提交，请重新开始");
            a.started = true;
            long id = q.get("id").getAsLong();
            if (answered(q, answer)) a.answers.put(id, answer);
            else a.answers.remove(id);
            JsonObject d = new JsonObject();
            d.addProperty("id", id);
            d.addProperty("isFinish", isFinished(q, answer) ? 1 : 0);
            return d;
        }
    }

    private Object start(Req req) throws ApiError {
        Attempt a = attempt(req, userid(req), set(req));
        synchronized (a) {
            a.started = true;
        }
        return null;
    }

    private Object refreshTime(Req req) throws ApiError {
        Attempt a = attempt(req, userid(req), set(req));
        long time = lng(req, "time");
        synchronized (a) {
            if (!a.submitted) a.elapsed = time;
        }
        return null;
    }

    /** Commits the attempt: grades every question against the right answers and keeps the result. */
    private Object commit(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject set = set(req);
        Attempt a = attempt(req, userid, set);
        long elapsed = req.param("elapsedTime") == null ? -1 : lng(req, "elapsedTime");
        synchronized (a) {
            if (a.submitted) throw new ApiError(400, "测验已提交");
            Result r = new Result();
            r.id = req.state().slot("exercises", "resultIds", () -> new AtomicLong(50000)).incrementAndGet();
            r.userid = userid;
            r.examinationId = set.get("id").getAsLong();
            r.courseUnitId = req.param("courseUnitId") == null ? set.get("courseUnitId").getAsLong() : lng(req, "courseUnitId");
            r.elapsed = elapsed >= 0 ? elapsed : a.elapsed;
            int objective = 0;
            int right = 0;
            for (JsonObject q : questions(req, set)) {
                long id = q.get("id").getAsLong();
                JsonObject answer = a.answers.get(id);
                int status = grade(q, answer);
                r.status.put(id, status);
                if (answer != null) r.answers.put(id, answer);
                if (status != 4 && q.get("questionType").getAsInt() != 5) objective++;
                if (status == 1) right++;
                if (status == 2) {
                    JsonObject m = new JsonObject();
                    m.addProperty("questionId", id);
                    m.add("courseId", set.get("courseId"));
                    m.addProperty("examinationId", r.examinationId);
                    m.addProperty("courseUnitId", r.courseUnitId);
                    m.add("answer", answer.deepCopy());
                    m.addProperty("time", System.currentTimeMillis());
                    mistakes(req.state(), userid).add(m);
                }
            }
            r.accuracy = objective == 0 ? 100 : (int) Math.round(100.0 * right / objective);
            results(req).put(r.id, r);
            a.elapsed = r.elapsed;
            a.submitted = true;
            a.resultId = r.id;
            if (r.accuracy >= passMark(req)) a.passed = true;
            req.server().log("exercise " + r.examinationId + " committed by " + userid + ": accuracy " + r.accuracy);
        }
        return null;
    }

    private Object result(Req req) throws ApiError {
        String userid = userid(req);
        JsonObject set = set(req);
        Attempt a = attempt(req, userid, set);
        Result r;
        synchronized (a) {
            r = results(req).get(a.resultId);
        }
        if (r == null) throw new ApiError(404, "暂无测验结果");
        // The class accuracy: the mean of every student's latest result of this set.
        Map<String, Result> latest = new LinkedHashMap<>();
        for (Result o : results(req).values()) {
            Result had = latest.get(o.userid);
            if (o.examinationId == r.examinationId && (had == null || had.id < o.id)) latest.put(o.userid, o);
        }
        int sum = 0;
        for (Result o : latest.values()) sum += o.accuracy;
        JsonArray list = new JsonArray();
        int rank = 0;
        for (Map.Entry<Long, Integer> e : r.status.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("questionId", e.getKey());
            item.add("questionType", question(req.data(), e.getKey()).get("questionType"));
            item.addProperty("rank", ++rank);
            item.addProperty("answerStatus", e.getValue());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", r.id);
        d.add("examinationName", set.get("examinationName"));
        d.addProperty("accuracy", r.accuracy);
        d.addProperty("classAccuracy", Math.round((float) sum / latest.size()));
        d.addProperty("elapsedTime", r.elapsed);
        d.add("questions", list);
        return d;
    }

    /** A new attempt: the answers and time of the set are dropped; the last result and the pass stay. */
    private Object restart(Req req) throws ApiError {
        Attempt a = attempt(req, userid(req), set(req));
        synchronized (a) {
            a.answers.clear();
            a.elapsed = 0;
            a.submitted = false;
            a.started = true;
        }
        return null;
    }

    private Object analysis(Req req) throws ApiError {
        String userid = userid(req);
        Result r = results(req).get(lng(req, "resultId"));
        if (r == null || !r.userid.equals(userid)) throw new ApiError(404, "测验结果不存在");
        long id = lng(req, "questionId");
        Integer status = r.status.get(id);
        if (status == null) throw new ApiError(404, "题目不存在");
        JsonObject q = question(req.data(), id);
        JsonObject answer = r.answers.get(id);
        JsonObject d = analysisOf(req, q, answer);
        d.addProperty("rank", new ArrayList<>(r.status.keySet()).indexOf(id) + 1);
        d.addProperty("answerStatus", status);
        return d;
    }

    /** A question with its right answers, difficulty, sections, analysis and the answer given (for the analysis pages). */
    static JsonObject analysisOf(Req req, JsonObject q, JsonObject answer) {
        JsonObject d = questionBase(req, q, answer, true);
        d.add("degreeOfDifficulty", q.get("degreeOfDifficulty"));
        d.add("courseSections", q.get("courseSections"));
        d.addProperty("analysis", json(req, q.get("analysis")));
        JsonObject ref = new JsonObject();
        if (q.has("fillAnswer")) ref.add("fillAnswer", q.get("fillAnswer"));
        JsonArray labels = new JsonArray();
        JsonArray options = q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            if (isRight(options.get(i))) labels.add(label(i));
        }
        if (options.size() > 0) ref.add("optionAnswerLabel", labels);
        d.add("referenceAnswer", ref);
        if (answer != null) d.add("answer", answerOut(req, q, answer));
        if (q.get("questionType").getAsInt() == 3) {
            JsonArray rightList = new JsonArray();
            for (boolean ok : blanksRight(q, answer)) rightList.add(ok ? 1 : 0);
            d.add("fillAnswerIsRightList", rightList);
        }
        return d;
    }

    /** id, type, stem and options (chosen ones marked; the right ones too when withRight). */
    static JsonObject questionBase(Req req, JsonObject q, JsonObject answer, boolean withRight) {
        JsonObject d = new JsonObject();
        d.add("id", q.get("id"));
        d.add("questionType", q.get("questionType"));
        d.addProperty("stemName", json(req, q.get("stem")));
        Set<Long> chosen = chosen(answer);
        JsonArray options = new JsonArray();
        JsonArray data = q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
        for (int i = 0; i < data.size(); i++) {
            JsonObject o = data.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", o.get("id"));
            JsonObject text = new JsonObject();
            text.add("title", o.get("text"));
            text.add("material", new JsonObject());
            item.addProperty("optionName", BackendServer.GSON.toJson(text));
            item.addProperty("rank", i + 1);
            item.addProperty("chooseStatus", chosen.contains(o.get("id").getAsLong()) ? 1 : 0);
            if (withRight) item.addProperty("correctOption", isRight(o) ? 2 : 1);
            options.add(item);
        }
        d.add("options", options);
        d.add("questions", new JsonArray());
        return d;
    }

    /** The answer as the app reads it back: chosen option labels, blanks, photos as an essay stem. */
    static JsonObject answerOut(Req req, JsonObject q, JsonObject answer) {
        JsonObject out = new JsonObject();
        Set<Long> chosen = chosen(answer);
        JsonArray labels = new JsonArray();
        JsonArray options = q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            if (chosen.contains(options.get(i).getAsJsonObject().get("id").getAsLong())) labels.add(label(i));
        }
        out.add("optionAnswerLabel", labels);
        if (answer.has("fillAnswer")) out.add("fillAnswer", answer.get("fillAnswer"));
        if (answer.has("essayAnswerImages")) {
            StringBuilder title = new StringBuilder();
            JsonObject material = new JsonObject();
            int k = 0;
            for (JsonElement url : answer.getAsJsonArray("essayAnswerImages")) {
                String key = "image_" + (++k);
                title.append("[%").append(key).append("%]");
                JsonObject image = new JsonObject();
                image.add("url", url);
                image.addProperty("width", 300);
                image.addProperty("height", 300);
                material.add(key, image);
            }
            JsonObject essay = new JsonObject();
            essay.addProperty("title", title.toString());
            essay.add("material", material);
            out.addProperty("essayAnswer", json(req, essay));
        }
        return out;
    }

    /** A stem object as the JSON text the app parses, with this server's paths made full URLs. */
    static String json(Req req, JsonElement stem) {
        JsonObject s = stem == null || !stem.isJsonObject() ? new JsonObject() : stem.getAsJsonObject().deepCopy();
        if (!s.has("title")) s.addProperty("title", "");
        if (!s.has("material") || !s.get("material").isJsonObject()) s.add("material", new JsonObject());
        for (Map.Entry<String, JsonElement> m : s.getAsJsonObject("material").entrySet()) {
            if (!m.getValue().isJsonObject()) continue;
            for (String k : new String[]{"url", "cover"}) {
                String v = Data.str(m.getValue().getAsJsonObject(), k);
                if (v != null && !v.contains("://")) m.getValue().getAsJsonObject().addProperty(k, req.baseUrl() + v);
            }
        }
        return BackendServer.GSON.toJson(s);
    }

    static String label(int index) {
        return String.valueOf((char) ('A' + index));
    }

    static boolean isRight(JsonElement option) {
        JsonElement r = option.getAsJsonObject().get("right");
        return r != null && r.getAsBoolean();
    }

    static Set<Long> chosen(JsonObject answer) {
        Set<Long> ids = new HashSet<>();
        if (answer != null && answer.has("optionAnswer")) {
            for (JsonElement e : answer.getAsJsonArray("optionAnswer")) ids.add(e.getAsLong());
        }
        return ids;
    }

    static List<String> texts(JsonObject answer, String name) {
        List<String> list = new ArrayList<>();
        if (answer != null && answer.has(name)) {
            for (JsonElement e : answer.getAsJsonArray(name)) list.add(e.isJsonNull() ? "" : e.getAsString().trim());
        }
        return list;
    }

    static int blanks(JsonObject q) {
        return q.has("fillAnswer") ? q.getAsJsonArray("fillAnswer").size() : 0;
    }

    /** Something was given: an option, a non-empty blank or a photo. */
    static boolean answered(JsonObject q, JsonObject answer) {
        if (!chosen(answer).isEmpty()) return true;
        for (String t : texts(answer, "fillAnswer")) if (!t.isEmpty()) return true;
        return !texts(answer, "essayAnswerImages").isEmpty();
    }

    /** Done as the app counts it: an option chosen, every blank filled, or a photo sent. */
    static boolean isFinished(JsonObject q, JsonObject answer) {
        if (answer == null) return false;
        if (q.get("questionType").getAsInt() != 3) return answered(q, answer);
        List<String> fill = texts(answer, "fillAnswer");
        if (fill.size() < blanks(q)) return false;
        for (String t : fill) if (t.isEmpty()) return false;
        return true;
    }

    static boolean[] blanksRight(JsonObject q, JsonObject answer) {
        JsonArray accepted = q.getAsJsonArray("fillAnswer");
        List<String> given = texts(answer, "fillAnswer");
        boolean[] ok = new boolean[accepted.size()];
        for (int i = 0; i < ok.length; i++) {
            for (JsonElement a : accepted.get(i).getAsJsonArray()) {
                if (i < given.size() && a.getAsString().trim().equalsIgnoreCase(given.get(i))) ok[i] = true;
            }
        }
        return ok;
    }

    /** 1 right, 2 wrong, 3 not answered, 4 answered (essays are not graded). */
    static int grade(JsonObject q, JsonObject answer) {
        if (answer == null || !answered(q, answer)) return 3;
        int type = q.get("questionType").getAsInt();
        if (type == 5) return 4;
        if (type == 3) {
            for (boolean ok : blanksRight(q, answer)) if (!ok) return 2;
            return 1;
        }
        Set<Long> right = new HashSet<>();
        for (JsonElement o : q.getAsJsonArray("options")) {
            if (isRight(o)) right.add(o.getAsJsonObject().get("id").getAsLong());
        }
        return right.equals(chosen(answer)) ? 1 : 2;
    }
}
