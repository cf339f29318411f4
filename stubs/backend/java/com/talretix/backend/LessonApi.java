// Part of the backend stand-in (stubs/backend): the lessons: the student's courses (paged), a course's
// detail (units with their live arrangement, videos, examinations and coursewares), the timetable between
// two dates, today's and tomorrow's live lessons, a video to play, the video progress the player reports,
// and a course's attendance (units finished or not).
//
// Data (data.json): "courses" [{id, courseName, cover (file name), introduction, teacherName,
// teacherIntroduction, semester {id, name, start, end (yyyy-MM-dd)}, catalogues [{title, content}],
// units [{id, title, day (days from today the unit is arranged on), start, end ("HH:mm"),
// live (true: a live lesson in the course's live room), videos [{id, videoName, file}],
// examinations [ids of "exerciseSets"], coursewares [{id, title, file}]}]}]. A video lasts as many seconds
// as the first line of its file says (the player stand-in plays that long); a courseware's size is its
// file's. A unit has started once its day has come; a live lesson will start, is on, or has ended by the
// clock. A unit is finished when its videos are learned to the end and each of its examinations reached
// "standard".courseUnitPass (accuracy in percent).
//
// State, per student: "lesson.videoProgress" (video id -> seconds learned, the most ever reported).
// Examinations are read from ExercisesApi's state ("exercise:<id>" attempts, "exercises"/"results").
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LessonApi implements Module {

    @Override
    public void register(BackendServer s) {
        s.route("GET", "api/student/course/all", this::all);
        s.route("GET", "api/student/course/live/arrange", this::liveArrange);
        s.route("GET", "api/student/course/arrange", this::arrange);
        s.route("GET", "api/student/course/detail/{id}", this::detail);
        s.route("GET", "api/student/course/attendance", this::attendance);
        s.route("GET", "api/student/video/resource/{id}", this::video);
        s.route("POST", "api/student/video/progress", this::progress);
    }

    private static Map<Long, Long> progressOf(Req req, JsonObject user) {
        return req.state().slot(Data.str(user, "userid"), "lesson.videoProgress", ConcurrentHashMap::new);
    }

    private static List<JsonObject> courses(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.data().list("courses")) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> objects(JsonObject o, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsJsonObject());
        return list;
    }

    private static JsonObject course(Req req, String id) throws ApiError {
        JsonObject c = req.data().find("courses", "id", id);
        if (c == null) throw new ApiError(404, "课程不存在");
        return c;
    }

    private static String fileUrl(Req req, String file) {
        return file == null ? "" : req.baseUrl() + "files/" + file;
    }

    /** Seconds of a video: the first line of its file. */
    private static long duration(Req req, JsonObject video) {
        byte[] bytes = req.data().file(Data.str(video, "file"));
        if (bytes == null) return 0;
        try {
            return Long.parseLong(new String(bytes, StandardCharsets.UTF_8).split("\n")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int videoProgress(Req req, Map<Long, Long> progress, JsonObject video) {
        long duration = duration(req, video);
        long learned = progress.getOrDefault(video.get("id").getAsLong(), 0L);
        return duration <= 0 ? 0 : (int) Math.min(100, learned * 100 / duration);
    }

    private static LocalDate day(JsonObject unit) {
        return LocalDate.now().plusDays(Data.num(unit, "day", 0));
    }

    private static long millis(LocalDate date, String time) {
        return LocalDateTime.of(date, LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean started(JsonObject unit) {
        return !day(unit).isAfter(LocalDate.now());
    }

    /** 1 will start, 2 on now, 3 ended. */
    private static int liveStatus(JsonObject unit) {
        long now = System.currentTimeMillis();
        if (now < millis(day(unit), Data.str(unit, "start"))) return 1;
        return now <= millis(day(unit), Data.str(unit, "end")) ? 2 : 3;
    }

    private static boolean isLive(JsonObject unit) {
        return unit.has("live") && unit.get("live").getAsBoolean();
    }

    /** Percent of the unit's videos learned (their average). */
    private static int unitProgress(Req req, Map<Long, Long> progress, JsonObject unit) {
        List<JsonObject> videos = objects(unit, "videos");
        if (videos.isEmpty()) return 0;
        int sum = 0;
        for (JsonObject v : videos) sum += videoProgress(req, progress, v);
        return sum / videos.size();
    }

    /** Finished: its videos learned to the end, and each of its quizzes committed with accuracy at the pass mark. */
    private static boolean unitFinished(Req req, Map<Long, Long> progress, JsonObject unit) {
        if (!started(unit) || objects(unit, "videos").isEmpty() || unitProgress(req, progress, unit) < 100) return false;
        String userid = Data.str(req.user(), "userid");
        JsonArray quizzes = unit.getAsJsonArray("examinations");
        for (JsonElement id : quizzes == null ? new JsonArray() : quizzes) {
            ExercisesApi.Result r = result(req, userid, id.getAsLong());
            if (r == null || r.accuracy < Data.num(req.data().obj("standard"), "courseUnitPass", 75)) return false;
        }
        return true;
    }

    /** The student's committed result of an exercise set, or null. */
    private static ExercisesApi.Result result(Req req, String userid, long id) {
        ExercisesApi.Attempt a = req.state().slot(userid, "exercise:" + id, ExercisesApi.Attempt::new);
        synchronized (a) {
            return ExercisesApi.results(req).get(a.resultId);
        }
    }

    /** The list fields of a course: cover, finished units, attendance and semester. */
    private static JsonObject summary(Req req, Map<Long, Long> progress, JsonObject course) {
        int started = 0;
        int finished = 0;
        for (JsonObject unit : objects(course, "units")) {
            if (started(unit)) started++;
            if (unitFinished(req, progress, unit)) finished++;
        }
        JsonObject o = new JsonObject();
        o.add("id", course.get("id"));
        o.add("courseName", course.get("courseName"));
        o.addProperty("coverUrl", fileUrl(req, Data.str(course, "cover")));
        o.addProperty("lastFinishUnitNumber", finished);
        o.addProperty("learningProgress", started == 0 ? 0 : finished * 100 / started);
        o.addProperty("outCourseUnitCount", started);
        JsonObject semester = course.getAsJsonObject("semester");
        o.add("semesterId", semester.get("id"));
        o.add("semesterName", semester.get("name"));
        o.addProperty("semesterStartTime", millis(LocalDate.parse(Data.str(semester, "start")), "00:00"));
        o.addProperty("semesterEndTime", millis(LocalDate.parse(Data.str(semester, "end")), "00:00"));
        return o;
    }

    private Object all(Req req) throws ApiError {
        Map<Long, Long> progress = progressOf(req, req.requireUser());
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        List<JsonObject> all = courses(req);
        all.sort((a, b) -> Data.str(b.getAsJsonObject("semester"), "start").compareTo(Data.str(a.getAsJsonObject("semester"), "start")));
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
            list.add(summary(req, progress, all.get(i)));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    /** The live lessons of today and tomorrow, by start time. */
    private Object liveArrange(Req req) throws ApiError {
        req.requireUser();
        List<JsonObject> lives = new ArrayList<>();
        for (JsonObject course : courses(req)) {
            for (JsonObject unit : objects(course, "units")) {
                long offset = day(unit).toEpochDay() - LocalDate.now().toEpochDay();
                if (!isLive(unit) || offset < 0 || offset > 1) continue;
                JsonObject o = new JsonObject();
                o.add("courseId", course.get("id"));
                o.add("courseName", course.get("courseName"));
                o.addProperty("coverUrl", fileUrl(req, Data.str(course, "cover")));
                o.addProperty("startTime", millis(day(unit), Data.str(unit, "start")));
                o.addProperty("endTime", millis(day(unit), Data.str(unit, "end")));
                o.addProperty("liveStatus", liveStatus(unit));
                lives.add(o);
            }
        }
        lives.sort((a, b) -> Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
        JsonArray list = new JsonArray();
        lives.forEach(list::add);
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private static LocalDate date(Req req, String name) throws ApiError {
        try {
            return LocalDate.parse(req.param(name, ""));
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "日期格式不对：" + name);
        }
    }

    /** The lessons arranged from startDate to endDate (both included), by date and time. */
    private Object arrange(Req req) throws ApiError {
        Map<Long, Long> progress = progressOf(req, req.requireUser());
        LocalDate from = date(req, "startDate");
        LocalDate to = date(req, "endDate");
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject course : courses(req)) {
            for (JsonObject unit : objects(course, "units")) {
                LocalDate day = day(unit);
                if (day.isBefore(from) || day.isAfter(to)) continue;
                List<JsonObject> videos = objects(unit, "videos");
                JsonObject o = new JsonObject();
                o.addProperty("arrangeDate", day.toString());
                o.add("startTime", unit.get("start"));
                o.add("endTime", unit.get("end"));
                o.add("courseId", course.get("id"));
                o.add("courseName", course.get("courseName"));
                o.add("teacherName", course.get("teacherName"));
                o.addProperty("videoResourceId", videos.isEmpty() ? 0 : videos.get(0).get("id").getAsLong());
                o.addProperty("courseType", isLive(unit) ? 2 : 1);
                o.addProperty("liveStatus", isLive(unit) ? liveStatus(unit) : 0);
                // Attendance is known once the lesson's time is over: its videos learned or not.
                boolean over = System.currentTimeMillis() > millis(day, Data.str(unit, "end"));
                o.addProperty("attendStatus", !over ? 0 : unitFinished(req, progress, unit) ? 1 : 2);
                lessons.add(o);
            }
        }
        lessons.sort((a, b) -> (Data.str(a, "arrangeDate") + Data.str(a, "startTime"))
                .compareTo(Data.str(b, "arrangeDate") + Data.str(b, "startTime")));
        JsonArray list = new JsonArray();
        lessons.forEach(list::add);
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private static JsonObject examination(Req req, String userid, long id, boolean unlock) {
        JsonObject set = req.data().find("exerciseSets", "id", String.valueOf(id));
        ExercisesApi.Attempt a = req.state().slot(userid, "exercise:" + id, ExercisesApi.Attempt::new);
        ExercisesApi.Result r = result(req, userid, id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("examinationName", set == null ? null : set.get("examinationName"));
        o.addProperty("unlock", unlock);
        o.addProperty("questionCount", set == null ? 0 : set.getAsJsonArray("questions").size());
        synchronized (a) {
            o.addProperty("completed", a.submitted);
            o.addProperty("pass", a.passed);
            o.addProperty("finishQuestionCount", a.answers.size());
            o.addProperty("accuracy", r == null ? 0 : r.accuracy);
        }
        return o;
    }

    private Object detail(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        String userid = Data.str(user, "userid");
        Map<Long, Long> progress = progressOf(req, user);
        JsonObject course = course(req, req.pathParam("id"));
        JsonObject d = summary(req, progress, course);
        d.add("introduction", course.get("introduction"));
        d.add("teacherName", course.get("teacherName"));
        d.add("teacherIntroduction", course.get("teacherIntroduction"));
        d.addProperty("teacherPortraitUrl", fileUrl(req, Data.str(course, "teacherPortrait")));
        d.add("courseCatalogues", course.get("catalogues"));
        long await = 0;
        JsonArray units = new JsonArray();
        for (JsonObject unit : objects(course, "units")) {
            JsonObject u = new JsonObject();
            u.add("id", unit.get("id"));
            u.add("title", unit.get("title"));
            u.addProperty("started", started(unit));
            if (isLive(unit)) {
                JsonObject live = new JsonObject();
                live.add("courseUnitName", unit.get("title"));
                live.addProperty("startTime", millis(day(unit), Data.str(unit, "start")));
                live.addProperty("endTime", millis(day(unit), Data.str(unit, "end")));
                live.addProperty("liveStatus", liveStatus(unit));
                u.add("liveArrange", live);
            }
            JsonArray videos = new JsonArray();
            for (JsonObject v : objects(unit, "videos")) {
                JsonObject o = new JsonObject();
                o.add("id", v.get("id"));
                o.add("videoName", v.get("videoName"));
                o.addProperty("videoDuration", duration(req, v));
                int p = videoProgress(req, progress, v);
                o.addProperty("videoProgress", p);
                // The next video to learn: the first one of a started unit not learned to the end.
                if (await == 0 && p < 100 && started(unit)) await = v.get("id").getAsLong();
                videos.add(o);
            }
            u.add("videoResourceList", videos);
            JsonArray exams = new JsonArray();
            boolean unlock = true;
            for (JsonElement id : unit.has("examinations") ? unit.getAsJsonArray("examinations") : new JsonArray()) {
                // Each examination opens once the one before it in the unit is passed.
                JsonObject exam = examination(req, userid, id.getAsLong(), unlock);
                unlock = exam.get("pass").getAsBoolean();
                exams.add(exam);
            }
            u.add("examinations", exams);
            JsonArray coursewares = new JsonArray();
            for (JsonObject w : objects(unit, "coursewares")) {
                byte[] bytes = req.data().file(Data.str(w, "file"));
                JsonObject o = new JsonObject();
                o.add("id", w.get("id"));
                o.add("title", w.get("title"));
                o.addProperty("coursewareUrl", fileUrl(req, Data.str(w, "file")));
                o.addProperty("fileSize", bytes == null ? 0 : bytes.length);
                coursewares.add(o);
            }
            u.add("coursewareList", coursewares);
            units.add(u);
        }
        d.addProperty("awaitVideoResource", await);
        d.add("courseUnitList", units);
        return d;
    }

    /** A course's started units, split into those learned to the pass mark and the rest. */
    private Object attendance(Req req) throws ApiError {
        Map<Long, Long> progress = progressOf(req, req.requireUser());
        JsonObject course = course(req, req.param("courseId"));
        JsonArray finished = new JsonArray();
        JsonArray notFinished = new JsonArray();
        for (JsonObject unit : objects(course, "units")) {
            if (!started(unit)) continue;
            JsonObject o = new JsonObject();
            o.add("title", unit.get("title"));
            o.addProperty("learningProgress", unitProgress(req, progress, unit));
            o.addProperty("existVideo", !objects(unit, "videos").isEmpty());
            (unitFinished(req, progress, unit) ? finished : notFinished).add(o);
        }
        JsonObject d = new JsonObject();
        d.add("notFinishUnits", notFinished);
        d.add("finishUnits", finished);
        return d;
    }

    private static JsonObject[] findVideo(Req req, String id) throws ApiError {
        for (JsonObject course : courses(req)) {
            for (JsonObject unit : objects(course, "units")) {
                for (JsonObject v : objects(unit, "videos")) {
                    if (Data.str(v, "id").equals(id)) return new JsonObject[]{course, unit, v};
                }
            }
        }
        throw new ApiError(404, "视频不存在");
    }

    private Object video(Req req) throws ApiError {
        Map<Long, Long> progress = progressOf(req, req.requireUser());
        JsonObject[] found = findVideo(req, req.pathParam("id"));
        if (!started(found[1])) throw new ApiError(403, "课程还未开始");
        JsonObject v = found[2];
        JsonObject d = new JsonObject();
        d.add("id", v.get("id"));
        d.add("courseName", found[0].get("courseName"));
        d.addProperty("coverUrl", fileUrl(req, Data.str(found[0], "cover")));
        d.addProperty("videoUrl", fileUrl(req, Data.str(v, "file")));
        d.addProperty("videoDuration", duration(req, v));
        d.addProperty("videoNoniusTime", progress.getOrDefault(v.get("id").getAsLong(), 0L));
        return d;
    }

    /** The player reports how far the student got (seconds); the most ever reported is kept. */
    private Object progress(Req req) throws ApiError {
        Map<Long, Long> progress = progressOf(req, req.requireUser());
        JsonObject[] found = findVideo(req, req.param("videoResourceId", ""));
        long seconds;
        try {
            seconds = (long) Double.parseDouble(req.param("videoNoniusTime", ""));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "缺少参数videoNoniusTime");
        }
        long learned = Math.max(0, Math.min(seconds, duration(req, found[2])));
        progress.merge(found[2].get("id").getAsLong(), learned, Math::max);
        return null;
    }
}
