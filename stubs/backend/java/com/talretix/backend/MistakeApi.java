// Part of the backend stand-in (stubs/backend): the mistake book (错题本) under api/student/question/error/:
// the student's courses with their counts of mistakes to review (0 included), the list to review (category 1)
// and the mastered list (category 2) of a course, paged, a mistake's detail and the next one, moving a mistake
// between the two lists, and practice of the list to review.
//
// The book is made from the wrong answers the student really gave: ExercisesApi.mistakes(state, userid) (wrong
// answers of committed exercises and exams, oldest first). Each (course, question) is one entry of the book, with
// its own id (the app's questionErrorId); a new wrong answer counts one more error and puts the entry back into the
// list to review. Practice answers are graded against data.json's right answers and counted as right or wrong.
// State, per student: State.slot(userid, "mistakeBook") = Book.
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MistakeApi implements Module {
    private static final String P = "api/student/question/error/";
    private static final String[] ANSWER_FIELDS = {"optionAnswer", "fillAnswer", "essayAnswerImages"};

    static final class Entry {
        long id;
        long questionId;
        long courseId;
        int category = 1;
        int errorAmount;
        int rightAmount;
        long lastAnswerTime;
        JsonObject answer;
        int status = 2;
    }

    static final class Book {
        final Map<Long, Entry> entries = new LinkedHashMap<>();
        int synced;
    }

    @Override
    public void register(BackendServer s) {
        s.route("GET", P + "course/list", this::courses);
        s.route("GET", P + "list", this::list);
        s.route("GET", P + "info", this::info);
        s.route("GET", P + "next/info", this::nextInfo);
        s.route("GET", P + "category/updateAndNextInfo", this::updateAndNext);
        s.route("GET", P + "category/update", this::update);
        s.route("GET", P + "practice/start", this::practiceStart);
        s.route("POST", P + "practice", this::practice);
    }

    /** The student's book, with the wrong answers given since the last call taken in. */
    private static Book book(Req req) throws ApiError {
        String userid = Data.str(req.requireUser(), "userid");
        Book book = req.state().slot(userid, "mistakeBook", Book::new);
        List<JsonObject> mistakes = ExercisesApi.mistakes(req.state(), userid);
        synchronized (mistakes) {
            synchronized (book) {
                for (; book.synced < mistakes.size(); book.synced++) {
                    JsonObject m = mistakes.get(book.synced);
                    long questionId = m.get("questionId").getAsLong();
                    long courseId = m.get("courseId").getAsLong();
                    Entry e = null;
                    for (Entry o : book.entries.values()) {
                        if (o.questionId == questionId && o.courseId == courseId) e = o;
                    }
                    if (e == null) {
                        e = new Entry();
                        e.id = req.state().slot("mistakes", "ids", () -> new AtomicLong(70000)).incrementAndGet();
                        e.questionId = questionId;
                        e.courseId = courseId;
                        book.entries.put(e.id, e);
                    }
                    e.errorAmount++;
                    e.category = 1;
                    e.status = 2;
                    e.answer = m.getAsJsonObject("answer");
                    e.lastAnswerTime = m.get("time").getAsLong();
                }
            }
        }
        return book;
    }

    private static Entry entry(Book book, Req req) throws ApiError {
        Entry e = book.entries.get(ExercisesApi.lng(req, "questionErrorId"));
        if (e == null) throw new ApiError(404, "错题不存在");
        return e;
    }

    /** One course's entries of one category, the latest answered first. */
    private static List<Entry> entries(Book book, long courseId, int category) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : book.entries.values()) if (e.courseId == courseId && e.category == category) list.add(e);
        list.sort(Comparator.comparingLong((Entry e) -> e.lastAnswerTime).thenComparingLong(e -> e.id).reversed());
        return list;
    }

    private static String courseName(Req req, long courseId) {
        return Data.str(req.data().find("exerciseCourses", "id", String.valueOf(courseId)), "courseName");
    }

    private Object courses(Req req) throws ApiError {
        Book book = book(req);
        Map<Long, Integer> counts = new TreeMap<>();
        for (JsonElement c : req.data().list("exerciseCourses")) counts.put(c.getAsJsonObject().get("id").getAsLong(), 0);
        synchronized (book) {
            for (Entry e : book.entries.values()) counts.merge(e.courseId, e.category == 1 ? 1 : 0, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Integer> c : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("courseId", c.getKey());
            item.addProperty("courseName", courseName(req, c.getKey()));
            item.addProperty("errorQuestionAmount", c.getValue());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private Object list(Req req) throws ApiError {
        Book book = book(req);
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        JsonArray page = new JsonArray();
        int total;
        synchronized (book) {
            List<Entry> all = entries(book, ExercisesApi.lng(req, "courseId"), req.intParam("category", 1));
            total = all.size();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(total, pageIndex * pageSize); i++) {
                Entry e = all.get(i);
                JsonObject q = ExercisesApi.question(req.data(), e.questionId);
                JsonObject item = new JsonObject();
                item.addProperty("id", e.id);
                item.addProperty("errorAmount", e.errorAmount);
                item.addProperty("rightAmount", e.rightAmount);
                item.addProperty("lastAnswerTime", e.lastAnswerTime);
                item.add("questionType", q.get("questionType"));
                item.addProperty("stemName", ExercisesApi.json(req, q.get("stem")));
                page.add(item);
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("pageIndex", pageIndex);
        p.addProperty("pageSize", pageSize);
        p.addProperty("totalItem", total);
        p.addProperty("totalPage", (total + pageSize - 1) / pageSize);
        JsonObject d = new JsonObject();
        d.add("page", p);
        d.add("list", page);
        return d;
    }

    /** The entry as the app shows it: the question, the answer given last, its status and the right answer. */
    private static JsonObject detail(Req req, Book book, Entry e) {
        JsonObject q = ExercisesApi.question(req.data(), e.questionId);
        JsonObject d = ExercisesApi.analysisOf(req, q, e.answer);
        d.addProperty("id", e.id);
        d.addProperty("rank", entries(book, e.courseId, e.category).indexOf(e) + 1);
        d.addProperty("answerStatus", e.status);
        d.addProperty("isGrasp", e.category == 2 ? 1 : 0);
        return d;
    }

    /** The entry after e in its list, or null at the end. */
    private static Entry next(Book book, Entry e) {
        List<Entry> list = entries(book, e.courseId, e.category);
        int i = list.indexOf(e);
        return i < 0 || i + 1 >= list.size() ? null : list.get(i + 1);
    }

    private Object info(Req req) throws ApiError {
        Book book = book(req);
        synchronized (book) {
            return detail(req, book, entry(book, req));
        }
    }

    private Object nextInfo(Req req) throws ApiError {
        Book book = book(req);
        synchronized (book) {
            Entry next = next(book, entry(book, req));
            return next == null ? null : detail(req, book, next);
        }
    }

    private static int category(Req req) throws ApiError {
        int category = req.intParam("category", 0);
        if (category != 1 && category != 2) throw new ApiError(400, "参数category错误");
        return category;
    }

    /** Moves the entry to the given list and answers the one that followed it in the list it left. */
    private Object updateAndNext(Req req) throws ApiError {
        Book book = book(req);
        int category = category(req);
        synchronized (book) {
            Entry e = entry(book, req);
            Entry next = next(book, e);
            e.category = category;
            return next == null ? null : detail(req, book, next);
        }
    }

    private Object update(Req req) throws ApiError {
        Book book = book(req);
        int category = category(req);
        synchronized (book) {
            entry(book, req).category = category;
        }
        return null;
    }

    /** The course's list to review as questions to answer (nothing chosen yet). */
    private Object practiceStart(Req req) throws ApiError {
        Book book = book(req);
        long courseId = ExercisesApi.lng(req, "courseId");
        JsonArray questions = new JsonArray();
        synchronized (book) {
            int rank = 0;
            for (Entry e : entries(book, courseId, 1)) {
                JsonObject q = ExercisesApi.question(req.data(), e.questionId);
                JsonObject item = ExercisesApi.questionBase(req, q, null, false);
                item.addProperty("id", e.id);
                item.addProperty("questionId", e.id);
                item.addProperty("rank", ++rank);
                item.addProperty("isFinish", 0);
                questions.add(item);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("examinationName", courseName(req, courseId));
        d.addProperty("elapsedTime", 0);
        d.add("questions", questions);
        return d;
    }

    /** An answer field as a JSON array: sent as one (JSON body) or as its text (form). */
    private static JsonElement array(JsonElement v) {
        if (v != null && v.isJsonPrimitive() && v.getAsString().trim().startsWith("[")) {
            try {
                v = JsonParser.parseString(v.getAsString());
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return v != null && v.isJsonArray() ? v : null;
    }

    /** Grades a practice answer, counts it right or wrong and answers the detail with the right answer. */
    private Object practice(Req req) throws ApiError {
        Book book = book(req);
        JsonObject answer = new JsonObject();
        for (String k : ANSWER_FIELDS) {
            JsonElement v = array(req.params().get(k));
            if (v != null) answer.add(k, v);
        }
        synchronized (book) {
            Entry e = entry(book, req);
            JsonObject q = ExercisesApi.question(req.data(), e.questionId);
            e.status = ExercisesApi.grade(q, answer);
            if (e.status == 1) e.rightAmount++;
            if (e.status == 2 || e.status == 3) e.errorAmount++;
            e.answer = answer;
            e.lastAnswerTime = System.currentTimeMillis();
            JsonObject d = detail(req, book, e);
            d.addProperty("isGrasp", e.status == 1 ? 1 : 0);
            return d;
        }
    }
}
