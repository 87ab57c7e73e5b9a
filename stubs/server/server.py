#!/usr/bin/env python3
"""Stand-in for the com.valbefen app's real API server (the real one cannot be had).

Python 3 standard library only. Each start deletes the database file, creates a fresh one and
seeds it from seed.json beside this file; the seeded media files (PNG images, PDF text files,
WAV audio, uncompressed AVI video) are generated into the uploads folder.

    python3 stubs/server/server.py --port 8089 --db /tmp/valbefen.db \
        [--app-version 2.0] [--outbox DIR] [--uploads DIR]

Binds 127.0.0.1 only and prints "listening on PORT" when ready. Defaults: outbox =
<db without extension>-outbox, uploads = <db without extension>-files.

  POST /api/<name>        the app's API (form-encoded or multipart/form-data); always HTTP 200 + one
                          JSON object on one line; failure = {"success":0,"message":...}.
                          Every request needs apiId=valbefen-android-2 (else "Invalid request").
  GET  /files/<name>?v=1  seeded and uploaded files (any query string is ignored).
  GET  /manage/users, /manage/suggestions   HTML lists of stored users / suggestions.
  POST /test/settings     form app_version=X: the version GET_APP_VERSION answers from now on.
  GET  /test/state        JSON dump (users, device_tokens, contact_requests, suggestions, mails, settings).

Mail (REGISTER, FORGOT_PASSWORD) is "sent" by writing a text file into the outbox folder, named
mail-<YYYYmmdd-HHMMSS>-<seq>-<kind>.txt (kind register|forgot_password): header lines
"To: <email>", "Subject: ...", "Kind: <kind>", "Password: <plain password>", a blank line, a body.
Absolute URLs in answers are built from the request's Host header.
"""
import argparse, base64, hashlib, html, json, math, mimetypes, os, re, secrets, sqlite3, string
import struct, sys, threading, time, zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

API_ID = "valbefen-android-2"
HERE = os.path.dirname(os.path.abspath(__file__))
DAY = 86400
MAX_BODY = 40 * 1024 * 1024
MAX_SUG_FILE = 20 * 1024 * 1024
POST_TYPES = ("document", "video", "campaign", "resource_center")
SORTS = {"date_modified_desc": "f.updated_ts DESC, f.id DESC", "date_modified_asc": "f.updated_ts ASC, f.id ASC",
         "a_to_z": "f.topic COLLATE NOCASE ASC, f.id ASC", "z_to_a": "f.topic COLLATE NOCASE DESC, f.id DESC"}
OPERATIONS = {"document": "New Press Note Uploaded", "campaign": "Started new campaign",
              "resource_center": "New Resource Center Doc Uploaded", "video": "New Video Uploaded"}
MIME = {".png": "image/png", ".pdf": "application/pdf", ".wav": "audio/wav", ".avi": "video/x-msvideo",
        ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".mp4": "video/mp4", ".mp3": "audio/mpeg",
        ".doc": "application/msword", ".txt": "text/plain; charset=utf-8",
        ".docx": "application/vnd.openxmlformats-officedocument.wordprocessingml.document"}
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
PHONE_RE = re.compile(r"^\d{10}$")
MD5_RE = re.compile(r"^[0-9a-f]{32}$")

DB = None            # one sqlite connection, used under LOCK
LOCK = threading.Lock()
CFG = argparse.Namespace()


class Bad(Exception):
    """A request the server refuses: answered as success 0 with this message."""


# ---------------------------------------------------------------- small helpers
def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()


def ts(text):            # "YYYY-MM-DD HH:MM" in local time -> Unix seconds
    return int(time.mktime(datetime.strptime(text, "%Y-%m-%d %H:%M").timetuple()))


def fmt(t, pattern="%Y-%m-%d %H:%M:%S"):
    return datetime.fromtimestamp(t).strftime(pattern) if t else ""


def fdate(t):
    return fmt(t, "%d %b %Y")


def fsize(n):
    n = n or 0
    return "%d B" % n if n < 1024 else "%.1f KB" % (n / 1024) if n < 1048576 else "%.1f MB" % (n / 1048576)


def mime(name):
    ext = os.path.splitext(name)[1].lower()
    return MIME.get(ext) or mimetypes.guess_type(name)[0] or "application/octet-stream"


def q(sql, args=()):
    return DB.execute(sql, args).fetchall()


def one(sql, args=()):
    return DB.execute(sql, args).fetchone()


def marks(items):
    return ",".join("?" * len(items))


def ok(message="", **kw):
    return dict(success=1, message=message, **kw)


def fail(message):
    return {"success": 0, "message": message}


def b64_id(value, what="user id"):
    """Base64 id (android.util.Base64.DEFAULT, may end with a newline) -> plain string, "" if blank."""
    value = re.sub(r"\s+", "", value or "")
    if not value:
        return ""
    try:
        return base64.b64decode(value, validate=True).decode("utf-8").strip()
    except Exception:
        raise Bad("Invalid %s" % what)


def id_list(value, what):
    items = [x.strip() for x in (value or "").split(",") if x.strip()]
    if any(not x.isdigit() for x in items):
        raise Bad("Invalid %s" % what)
    return [int(x) for x in items]


def to_int(value, default, what):
    value = (value or "").strip()
    if not value:
        return default
    if not re.fullmatch(r"-?\d+", value):
        raise Bad("Invalid %s" % what)
    return int(value)


def user_by_id(uid):
    return one("SELECT * FROM users WHERE id=?", (int(uid),)) if str(uid).isdigit() else None


# ---------------------------------------------------------------- generated media files
def make_png(name, w=96, h=64):
    d = hashlib.md5(name.encode()).digest()
    c1, c2 = d[0:3], d[3:6]
    rows = b"".join(b"\x00" + b"".join(c1 if ((x + y) // 8) % 2 else c2 for x in range(w)) for y in range(h))
    chunk = lambda t, data: struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def make_pdf(title):
    text = title.encode("latin-1", "replace").replace(b"\\", b"\\\\").replace(b"(", b"\\(").replace(b")", b"\\)")
    stream = b"BT /F1 16 Tf 50 740 Td (" + text + b") Tj 0 -24 Td (Press team document) Tj ET"
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>", b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
            b" /Resources << /Font << /F1 5 0 R >> >> >>",
            b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
            b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % i + o + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    return bytes(out)


def make_wav(rate=8000, secs=0.5):
    n = int(rate * secs)
    data = bytes(128 + int(50 * math.sin(2 * math.pi * 440 * i / rate)) for i in range(n))
    return (b"RIFF" + struct.pack("<I", 36 + n) + b"WAVE" + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", n) + data)


def make_avi(w=32, h=24, frames=4, fps=2):
    """A tiny uncompressed (BI_RGB, 24 bit) AVI: a square moving across the frame."""
    def chunk(cid, data):
        return cid + struct.pack("<I", len(data)) + data + (b"\x00" if len(data) % 2 else b"")
    size = w * h * 3
    frame_data = []
    for f in range(frames):
        px = bytearray(b"\x40\x20\x10" * (w * h))
        for y in range(8, 16):
            for x in range(f * 8, f * 8 + 8):
                px[(y * w + x) * 3:(y * w + x) * 3 + 3] = b"\x20\xc0\xf0"
        frame_data.append(bytes(px))
    avih = struct.pack("<10I4I", 1000000 // fps, size * fps, 0, 0x10, frames, 0, 1, size, w, h, 0, 0, 0, 0)
    strh = struct.pack("<4s4sIHHIIIIIIiI4h", b"vids", b"DIB ", 0, 0, 0, 0, 1, fps, 0, frames, size, -1, 0, 0, 0, w, h)
    strf = struct.pack("<IiiHHIIiiII", 40, w, h, 1, 24, 0, size, 0, 0, 0, 0)
    hdrl = chunk(b"LIST", b"hdrl" + chunk(b"avih", avih) + chunk(b"LIST", b"strl" + chunk(b"strh", strh) + chunk(b"strf", strf)))
    movi = b"movi" + b"".join(chunk(b"00db", d) for d in frame_data)
    idx = b"".join(struct.pack("<4sIII", b"00db", 0x10, 4 + i * (8 + size), size) for i in range(frames))
    body = b"AVI " + hdrl + chunk(b"LIST", movi) + chunk(b"idx1", idx)
    return b"RIFF" + struct.pack("<I", len(body)) + body


def write_media(name, title=""):
    path = os.path.join(CFG.uploads, name)
    ext = os.path.splitext(name)[1].lower()
    data = {".png": lambda: make_png(name), ".pdf": lambda: make_pdf(title or name), ".wav": make_wav,
            ".avi": make_avi}[ext]()
    with open(path, "wb") as fh:
        fh.write(data)
    return len(data)


def save_upload(field, filename, data):
    org = os.path.basename((filename or "").replace("\\", "/")) or field
    stored = "up%d%s_%s" % (time.time(), secrets.token_hex(3), re.sub(r"[^A-Za-z0-9._-]+", "_", org)[-80:])
    with open(os.path.join(CFG.uploads, stored), "wb") as fh:
        fh.write(data)
    DB.execute("INSERT INTO uploads(stored_name, org_name, field, size, created_ts) VALUES (?,?,?,?,?)",
               (stored, org, field, len(data), int(time.time())))
    return stored, org


def send_mail(to, name, kind, password):
    cur = DB.execute("INSERT INTO mails(to_email, kind, password, created_ts) VALUES (?,?,?,?)",
                     (to, kind, password, int(time.time())))
    fname = "mail-%s-%04d-%s.txt" % (time.strftime("%Y%m%d-%H%M%S"), cur.lastrowid, kind)
    subject = "Welcome to the press app" if kind == "register" else "Your new password"
    text = ("To: %s\nSubject: %s\nKind: %s\nPassword: %s\n\nDear %s,\n\nYour password for the press app is: %s\n"
            "Sign in with your email address or contact number.\n" % (to, subject, kind, password, name, password))
    with open(os.path.join(CFG.outbox, fname), "w", encoding="utf-8") as fh:
        fh.write(text)
    DB.execute("UPDATE mails SET file=? WHERE id=?", (fname, cur.lastrowid))


def new_password():
    alphabet = string.ascii_letters + string.digits
    return "".join(secrets.choice(alphabet) for _ in range(8))


# ---------------------------------------------------------------- database
SCHEMA = """
CREATE TABLE settings(key TEXT PRIMARY KEY, value TEXT NOT NULL);
CREATE TABLE states(id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE);
CREATE TABLE districts(id INTEGER PRIMARY KEY, state_id INTEGER NOT NULL REFERENCES states(id), name TEXT NOT NULL);
CREATE TABLE users(id INTEGER PRIMARY KEY, fullname TEXT NOT NULL, email TEXT NOT NULL UNIQUE COLLATE NOCASE,
  phone TEXT NOT NULL UNIQUE, password TEXT NOT NULL, user_type TEXT NOT NULL, position TEXT DEFAULT '',
  account_type TEXT DEFAULT 'Other', state TEXT DEFAULT '', city TEXT DEFAULT '', facebook_link TEXT DEFAULT '',
  twitter_link TEXT DEFAULT '', profile_pic TEXT DEFAULT '', letter_file TEXT DEFAULT '', device_token TEXT DEFAULT '',
  created_ts INTEGER, updated_ts INTEGER);
CREATE TABLE device_tokens(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, device_type TEXT, user_id INTEGER,
  updated_ts INTEGER);
CREATE TABLE contact_requests(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL REFERENCES users(id), email TEXT,
  phone TEXT, status TEXT DEFAULT 'pending', created_ts INTEGER);
CREATE TABLE suggestions(id INTEGER PRIMARY KEY, user_id INTEGER, name TEXT, email TEXT, mobile TEXT, state TEXT,
  city TEXT, suggestion TEXT, post TEXT, facebook_link TEXT, twitter_link TEXT, file TEXT DEFAULT '',
  file_org_name TEXT DEFAULT '', created_ts INTEGER);
CREATE TABLE categories(id INTEGER PRIMARY KEY, name TEXT NOT NULL, is_active INTEGER DEFAULT 1, created_ts INTEGER,
  updated_ts INTEGER);
CREATE TABLE spokespersons(id INTEGER PRIMARY KEY, name TEXT NOT NULL, is_active INTEGER DEFAULT 1, created_ts INTEGER);
CREATE TABLE folders(id INTEGER PRIMARY KEY, folder_name TEXT, folder_org_name TEXT UNIQUE, created_ts INTEGER,
  updated_ts INTEGER);
CREATE TABLE files(id INTEGER PRIMARY KEY, post_type TEXT NOT NULL, folder_id INTEGER REFERENCES folders(id),
  topic TEXT, description TEXT DEFAULT '', keywords TEXT DEFAULT '', file_name TEXT DEFAULT '', file_type TEXT DEFAULT '',
  file_size INTEGER DEFAULT 0, thumb TEXT DEFAULT '', video_thumb TEXT DEFAULT '', link TEXT DEFAULT '',
  is_audio INTEGER DEFAULT 0, is_video INTEGER DEFAULT 0, publish_ts INTEGER, created_ts INTEGER, updated_ts INTEGER);
CREATE TABLE file_categories(file_id INTEGER, category_id INTEGER, PRIMARY KEY(file_id, category_id));
CREATE TABLE file_spokespersons(file_id INTEGER, spokesperson_id INTEGER, PRIMARY KEY(file_id, spokesperson_id));
CREATE TABLE album(id INTEGER PRIMARY KEY, file_id INTEGER NOT NULL REFERENCES files(id), file_name TEXT);
CREATE TABLE notifications(id INTEGER PRIMARY KEY, title TEXT, message TEXT, file_id INTEGER REFERENCES files(id),
  image TEXT DEFAULT '', created_ts INTEGER);
CREATE TABLE notification_reads(user_id INTEGER, notification_id INTEGER, PRIMARY KEY(user_id, notification_id));
CREATE TABLE mails(id INTEGER PRIMARY KEY, to_email TEXT, kind TEXT, password TEXT, file TEXT, created_ts INTEGER);
CREATE TABLE uploads(id INTEGER PRIMARY KEY, stored_name TEXT, org_name TEXT, field TEXT, size INTEGER, created_ts INTEGER);
"""


def open_db():
    global DB
    if os.path.exists(CFG.db):
        os.remove(CFG.db)
    DB = sqlite3.connect(CFG.db, check_same_thread=False, isolation_level=None)
    DB.row_factory = sqlite3.Row
    DB.executescript(SCHEMA)
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as fh:
        seed = json.load(fh)
    x = DB.execute
    x("BEGIN")
    settings = dict(seed.get("settings", {}))
    if CFG.app_version:
        settings["app_version"] = CFG.app_version
    for k, v in settings.items():
        x("INSERT INTO settings VALUES (?,?)", (k, str(v)))
    for st in seed["states"]:
        sid = x("INSERT INTO states(name) VALUES (?)", (st["name"],)).lastrowid
        for d in st["districts"]:
            x("INSERT INTO districts(state_id, name) VALUES (?,?)", (sid, d))
    cat, sp, fo = {}, {}, {}
    for c in seed["categories"]:
        cat[c["name"]] = x("INSERT INTO categories(name, created_ts, updated_ts) VALUES (?,?,?)",
                           (c["name"], ts(c["created"]), ts(c["created"]))).lastrowid
    for s in seed["spokespersons"]:
        sp[s["name"]] = x("INSERT INTO spokespersons(name, created_ts) VALUES (?,?)", (s["name"], ts(s["created"]))).lastrowid
    for f in seed["folders"]:
        fo[f["folder_org_name"]] = x("INSERT INTO folders(folder_name, folder_org_name, created_ts, updated_ts)"
                                     " VALUES (?,?,?,?)", (f["folder_name"], f["folder_org_name"],
                                                           ts(f["created"]), ts(f["created"]))).lastrowid
    for u in seed["users"]:
        if u.get("profile_pic"):
            write_media(u["profile_pic"])
        x("INSERT INTO users(fullname, email, phone, password, user_type, position, state, city, profile_pic,"
          " created_ts, updated_ts) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
          (u["fullname"], u["email"], u["phone"], u["password"], u["user_type"], u.get("position", ""),
           u.get("state", ""), u.get("city", ""), u.get("profile_pic", ""), ts(u["created"]), ts(u["created"])))
    keys = {}
    for f in seed["files"]:
        name = f.get("file", "")
        size = write_media(name, f["topic"]) if name else 0
        for extra in {f.get("thumb", ""), f.get("video_thumb", "")} - {""}:
            write_media(extra)
        fid = x("INSERT INTO files(post_type, folder_id, topic, description, keywords, file_name, file_type, file_size,"
                " thumb, video_thumb, link, is_audio, is_video, publish_ts, created_ts, updated_ts)"
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                (f["post_type"], fo.get(f.get("folder")), f["topic"], f.get("description", ""), f.get("keywords", ""),
                 name, mime(name) if name else "", size, f.get("thumb", ""),
                 f.get("video_thumb", ""), f.get("link", ""), f.get("audio", 0), f.get("video", 0),
                 ts(f["published"]), ts(f["published"]), ts(f["updated"]))).lastrowid
        keys[f["key"]] = fid
        for c in f.get("categories", []):
            x("INSERT INTO file_categories VALUES (?,?)", (fid, cat[c]))
        for s in f.get("spokespersons", []):
            x("INSERT INTO file_spokespersons VALUES (?,?)", (fid, sp[s]))
        for img in f.get("album", []):
            write_media(img)
            x("INSERT INTO album(file_id, file_name) VALUES (?,?)", (fid, img))
    for n in seed["notifications"]:
        if n.get("image"):
            write_media(n["image"])
        x("INSERT INTO notifications(title, message, file_id, image, created_ts) VALUES (?,?,?,?,?)",
          (n["title"], n["message"], keys.get(n.get("file")), n.get("image", ""), ts(n["created"])))
    x("COMMIT")


# ---------------------------------------------------------------- JSON shapes
def url(base, name):
    return "%sfiles/%s?v=1" % (base, quote(name)) if name else ""


def user_json(u, base):
    return {"id": str(u["id"]), "fullname": u["fullname"], "email": u["email"], "phone": u["phone"],
            "user_type": u["user_type"], "profile_pic": url(base, u["profile_pic"]), "position": u["position"] or "",
            "account_type": u["account_type"] or ""}


def album_json(file_id, base):
    return [{"image_id": str(a["id"]), "file_name": a["file_name"], "file_org_name": a["file_name"],
             "file_type": mime(a["file_name"]), "image_path": url(base, a["file_name"]),
             "image_org_path": url(base, a["file_name"])}
            for a in q("SELECT * FROM album WHERE file_id=? ORDER BY id", (file_id,))]


def file_json(f, base):
    path = url(base, f["file_name"])
    sps = q("SELECT s.id, s.name FROM spokespersons s JOIN file_spokespersons fs ON fs.spokesperson_id=s.id"
            " WHERE fs.file_id=? ORDER BY s.name", (f["id"],))
    return {
        "id": str(f["id"]), "file_name": f["file_name"], "description": f["description"] or "",
        "folder_name": f["folder_org_name"] or "", "file_org_name": f["file_name"], "file_type": f["file_type"],
        "file_size": str(f["file_size"]), "keywords": f["keywords"], "created_at": fmt(f["created_ts"]),
        "updated_at": fmt(f["updated_ts"]), "topic": f["topic"], "link": f["link"], "publish_date": fmt(f["publish_ts"]),
        "post_type": f["post_type"], "file_path": path, "file_thumb_path": url(base, f["thumb"]),
        "formatted_file_size": fsize(f["file_size"]) if f["file_name"] else "",
        "formatted_created_at": fdate(f["created_ts"]), "formatted_updated_at": fdate(f["updated_ts"]),
        "formatted_published_at": fdate(f["publish_ts"]), "share_url": f["link"] or path,
        "is_audio_file": f["is_audio"], "is_video_file": f["is_video"],
        "is_youtube_link": "1" if "youtube.com/" in f["link"] or "youtu.be/" in f["link"] else "0",
        "video_thumb_path": url(base, f["video_thumb"]), "video_thumb_img": url(base, f["video_thumb"]),
        "download_path": path, "spokespersons": [{"id": str(s["id"]), "name": s["name"]} for s in sps],
        "album": album_json(f["id"], base)}


def category_json(c):
    return {"id": str(c["id"]), "name": c["name"], "is_active": str(c["is_active"]), "created_at": fmt(c["created_ts"]),
            "updated_at": fmt(c["updated_ts"]), "deleted_at": "", "formatted_created_at": fdate(c["created_ts"]),
            "total_file": str(c["total"])}


# ---------------------------------------------------------------- API endpoints
class Req:
    def __init__(self, fields, files, base):
        self.fields, self.files, self.base = fields, files, base

    def g(self, name):
        return self.fields.get(name, "")

    def s(self, name):
        return self.fields.get(name, "").strip()


def api_login(r):
    ident, pw = r.s("email"), r.g("password")
    if not ident or not pw:
        return fail("Please enter your email or contact number and your password")
    u = one("SELECT * FROM users WHERE email=? OR phone=?", (ident, ident))
    if not u or u["password"] != md5(pw):
        return fail("Invalid email/contact number or password")
    token = r.s("device_token")
    if token:
        DB.execute("UPDATE users SET device_token=? WHERE id=?", (token, u["id"]))
        store_token(token, r.s("device_type"), u["id"])
    return ok("Login successful", user=user_json(u, r.base))


def check_contact(email, phone, user_id=0, phone_name="contact number"):
    if not EMAIL_RE.match(email):
        raise Bad("Please enter a valid email address")
    if not PHONE_RE.match(phone):
        raise Bad("Please enter a valid 10 digit %s" % phone_name)
    if one("SELECT 1 FROM users WHERE email=? AND id<>?", (email, user_id)):
        raise Bad("This email address is already registered")
    if one("SELECT 1 FROM users WHERE phone=? AND id<>?", (phone, user_id)):
        raise Bad("This %s is already registered" % phone_name)


def api_register(r):
    name, email, phone = r.s("fullname"), r.s("email"), r.s("contact")
    if not name:
        return fail("Please enter your full name")
    check_contact(email, phone)
    letter = save_upload("media_authority_letter", *r.files["media_authority_letter"])[0] \
        if "media_authority_letter" in r.files else ""
    pw = new_password()
    now = int(time.time())
    DB.execute("INSERT INTO users(fullname, email, phone, password, user_type, position, account_type, state, city,"
               " facebook_link, twitter_link, letter_file, created_ts, updated_ts) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
               (name, email, phone, md5(pw), "2", r.s("position"), r.s("account_type") or "Other", r.s("state"),
                r.s("city"), r.s("facebook_link"), r.s("twitter_link"), letter, now, now))
    send_mail(email, name, "register", pw)
    return ok("Registration successful. Your password has been sent to %s" % email)


def api_forgot_password(r):
    email = r.s("email")
    u = one("SELECT * FROM users WHERE email=?", (email,)) if email else None
    if not u:
        return fail("No account is registered with this email address")
    pw = new_password()
    DB.execute("UPDATE users SET password=?, updated_ts=? WHERE id=?", (md5(pw), int(time.time()), u["id"]))
    send_mail(u["email"], u["fullname"], "forgot_password", pw)
    return ok("A new password has been sent to your email address")


def api_states(r):
    return ok("States found", states=[{"id": str(s["id"]), "name": s["name"]}
                                      for s in q("SELECT * FROM states ORDER BY name")])


def api_districts(r):
    st = one("SELECT * FROM states WHERE lower(name)=lower(?)", (r.s("state"),))
    if not st:
        return fail("Unknown state")
    rows = q("SELECT * FROM districts WHERE state_id=? ORDER BY name", (st["id"],))
    return ok("Districts found", districts=[{"id": str(d["id"]), "name": d["name"]} for d in rows])


def api_suggestion(r):
    uid = b64_id(r.g("login_user_id"))
    if uid and not user_by_id(uid):
        return fail("Unknown user")
    if not r.s("name"):
        return fail("Please enter your name")
    if not EMAIL_RE.match(r.s("email")):
        return fail("Please enter a valid email address")
    if not PHONE_RE.match(r.s("mobile")):
        return fail("Please enter a valid 10 digit mobile number")
    if not r.s("suggestion"):
        return fail("Please enter your suggestion")
    stored = org = ""
    if "sug_file" in r.files:
        if len(r.files["sug_file"][1]) > MAX_SUG_FILE:
            return fail("The file must not be larger than 20 MB")
        stored, org = save_upload("sug_file", *r.files["sug_file"])
    DB.execute("INSERT INTO suggestions(user_id, name, email, mobile, state, city, suggestion, post, facebook_link,"
               " twitter_link, file, file_org_name, created_ts) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
               (int(uid) if uid else None, r.s("name"), r.s("email"), r.s("mobile"), r.s("state"), r.s("city"),
                r.s("suggestion"), r.s("post"), r.s("facebook_link"), r.s("twitter_link"), stored, org,
                int(time.time())))
    return ok("Thank you, your suggestion has been submitted")


def api_get_app_version(r):
    v = one("SELECT value FROM settings WHERE key='app_version'")
    return ok("", version=v["value"] if v else "", force_update="0")


def store_token(token, device_type, user_id=None):
    DB.execute("INSERT INTO device_tokens(token, device_type, user_id, updated_ts) VALUES (?,?,?,?)"
               " ON CONFLICT(token) DO UPDATE SET device_type=excluded.device_type,"
               " user_id=COALESCE(excluded.user_id, device_tokens.user_id), updated_ts=excluded.updated_ts",
               (token, device_type, user_id, int(time.time())))


def api_device_tokens(r):
    token = r.s("device_token")
    if not token:
        return ok("No device token to store")
    store_token(token, r.s("device_type"))
    return ok("Device token stored")


def api_user_contact_info(r):
    u = user_by_id(r.s("user_id"))
    if not u:
        return fail("User not found")
    return ok("", user={"email": u["email"], "phone": u["phone"]})


def api_update_contact_info(r):
    u = user_by_id(r.s("user_id"))
    if not u:
        return fail("User not found")
    check_contact(r.s("email"), r.s("phone"), u["id"], "mobile number")
    DB.execute("INSERT INTO contact_requests(user_id, email, phone, created_ts) VALUES (?,?,?,?)",
               (u["id"], r.s("email"), r.s("phone"), int(time.time())))
    return ok("Your request to change the contact details has been sent")


def api_change_password(r):
    u = user_by_id(b64_id(r.g("user_id")))
    if not u:
        return fail("User not found")
    old, new, plain = r.s("old_password"), r.s("new_password"), r.g("new_password_org")
    if not MD5_RE.match(old) or not MD5_RE.match(new):
        return fail("Passwords must be sent as lowercase MD5 digests")
    if plain and (len(plain) < 5 or md5(plain) != new):
        return fail("The new password does not match its digest")
    if u["password"] != old:
        return fail("Your current password is incorrect")
    DB.execute("UPDATE users SET password=?, updated_ts=? WHERE id=?", (new, int(time.time()), u["id"]))
    return ok("Password changed successfully")


def api_update_profile(r):
    u = user_by_id(b64_id(r.g("user_id")))
    if not u:
        return fail("User not found")
    login = user_by_id(b64_id(r.g("login_user_id")))
    if login and login["id"] != u["id"] and login["user_type"] != "4":
        return fail("You may only update your own profile")
    if not r.s("fullname"):
        return fail("Please enter your full name")
    check_contact(r.s("email"), r.s("phone"), u["id"], "mobile number")
    pic = save_upload("profile_img", *r.files["profile_img"])[0] if "profile_img" in r.files else u["profile_pic"]
    DB.execute("UPDATE users SET fullname=?, email=?, phone=?, position=?, profile_pic=?, updated_ts=? WHERE id=?",
               (r.s("fullname"), r.s("email"), r.s("phone"), r.s("position"), pic, int(time.time()), u["id"]))
    u = user_by_id(u["id"])
    return ok("Profile updated successfully", user={
        "fullname": u["fullname"], "email": u["email"], "phone": u["phone"],
        "profile_pic_path": url(r.base, u["profile_pic"]), "position": u["position"] or ""})


def api_categories(r):
    pt = r.s("post_type")
    rows = q("SELECT c.*, (SELECT count(*) FROM file_categories fc JOIN files f ON f.id=fc.file_id"
             " WHERE fc.category_id=c.id AND (?='' OR f.post_type=?)) AS total"
             " FROM categories c WHERE c.is_active=1 ORDER BY c.name COLLATE NOCASE", (pt, pt))
    return ok("Categories found", categories=[category_json(c) for c in rows])


def api_spokes_persons(r):
    rows = q("SELECT * FROM spokespersons WHERE is_active=1 ORDER BY name COLLATE NOCASE")
    return ok("Spokespersons found", spokes_persons=[
        {"id": str(s["id"]), "name": s["name"], "is_active": str(s["is_active"]), "created_at": fmt(s["created_ts"]),
         "deleted_at": "", "formatted_created_at": fdate(s["created_ts"])} for s in rows])


def api_sub_folders(r):
    rows = q("SELECT fo.*, (SELECT count(*) FROM files f WHERE f.folder_id=fo.id) AS total FROM folders fo ORDER BY fo.id")
    return ok("Folders found", folders=[
        {"id": str(f["id"]), "parent_id": "0", "folder_org_name": f["folder_org_name"], "folder_name": f["folder_name"],
         "total_file": str(f["total"]), "created_at": fmt(f["created_ts"]), "updated_at": fmt(f["updated_ts"]),
         "deleted_at": "", "formatted_created_at": fdate(f["created_ts"]),
         "formatted_updated_at": fdate(f["updated_ts"])} for f in rows])


def paging(r):
    page, limit = to_int(r.g("page"), 0, "page"), to_int(r.g("limit"), 20, "limit")
    if page < 0 or limit < 1 or limit > 500:
        raise Bad("Invalid page or limit")
    return page, limit


def day_ts(r, key):
    v = to_int(r.g(key), None, key)
    if v is not None and not 0 <= v < 10 ** 11:
        raise Bad("%s must be Unix time in seconds" % key)
    return v


def api_folders(r):
    where, args = [], []
    types = [t.strip() for t in r.g("post_type").split(",") if t.strip()]
    if types:
        where.append("f.post_type IN (%s)" % marks(types))
        args += types
    parent = b64_id(r.g("parent_id"), "parent_id")
    if parent:
        if not parent.isdigit():
            return fail("Invalid parent_id")
        where.append("EXISTS (SELECT 1 FROM file_categories WHERE file_id=f.id AND category_id=?)")
        args.append(int(parent))
    if r.s("folder_name"):
        where.append("fo.folder_org_name=?")
        args.append(r.s("folder_name"))
    for key, table, col in (("categories", "file_categories", "category_id"),
                            ("spokespersons", "file_spokespersons", "spokesperson_id")):
        ids = id_list(r.g(key), key)
        if ids:
            where.append("EXISTS (SELECT 1 FROM %s WHERE file_id=f.id AND %s IN (%s))" % (table, col, marks(ids)))
            args += ids
    text = r.s("search_str")
    if text:
        terms = [text] if r.s("exact_match") == "1" else text.split()
        like = [("%" + t.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%").lower() for t in terms]
        where.append("(" + " OR ".join(["lower(f.topic) LIKE ? ESCAPE '\\' OR lower(f.keywords) LIKE ? ESCAPE '\\'"]
                                       * len(like)) + ")")
        args += [p for p in like for _ in (0, 1)]
    frm, to = day_ts(r, "from_date"), day_ts(r, "to_date")
    if frm is not None:
        where.append("f.publish_ts >= ?")
        args.append(frm)
    if to is not None:
        where.append("f.publish_ts < ?")
        args.append(to + DAY)
    order = SORTS.get(r.s("sort_by") or "date_modified_desc")
    if not order:
        return fail("Invalid sort_by")
    page, limit = paging(r)
    sql = ("SELECT f.*, fo.folder_org_name FROM files f LEFT JOIN folders fo ON fo.id=f.folder_id"
           + (" WHERE " + " AND ".join(where) if where else ""))
    total = one("SELECT count(*) FROM (%s)" % sql, args)[0]
    rows = q(sql + " ORDER BY " + order + " LIMIT ? OFFSET ?", args + [limit, page * limit])
    return ok("Files found" if rows else "No files found", total=total, files=[file_json(f, r.base) for f in rows])


def api_notification(r):
    uid = b64_id(r.g("user_id")) or b64_id(r.g("login_user_id"))
    user = user_by_id(uid) if uid else None
    if uid and not user:
        return fail("Unknown user")
    page, limit = paging(r)
    rows = q("SELECT n.*, f.post_type, f.file_name, f.thumb, f.link, f.is_audio, f.is_video, fo.folder_org_name,"
             " (SELECT count(*) FROM notification_reads nr WHERE nr.notification_id=n.id AND nr.user_id=?) AS is_read"
             " FROM notifications n LEFT JOIN files f ON f.id=n.file_id LEFT JOIN folders fo ON fo.id=f.folder_id"
             " ORDER BY n.created_ts DESC, n.id DESC LIMIT ? OFFSET ?", (user["id"] if user else 0, limit, page * limit))
    out = []
    for n in rows:
        folder = n["folder_org_name"] or ""
        news, creative = int(folder == "news_links"), int(folder == "creatives")
        item = {"title": n["title"], "content_id": str(n["file_id"] or ""), "message": n["message"],
                "operation": OPERATIONS.get(n["post_type"], "Custom"), "image": url(r.base, n["image"] or n["thumb"]),
                "created_at": fmt(n["created_ts"]), "formatted_timestamp": fmt(n["created_ts"], "%d %b %Y %I:%M %p"),
                "is_read": str(n["is_read"]), "link": n["link"] or "",
                "file_path": url(r.base, n["thumb"] if news or creative else n["file_name"]),
                "post_type": n["post_type"] or "Custom", "is_audio_file": n["is_audio"] or 0,
                "is_video_file": n["is_video"] or 0, "is_img_file": int(bool(n["image"])), "is_news_link": news,
                "is_creatives": creative, "album": album_json(n["file_id"], r.base) if n["file_id"] else []}
        out.append(item)
        if user:
            DB.execute("INSERT OR IGNORE INTO notification_reads VALUES (?,?)", (user["id"], n["id"]))
    return ok("Notifications found" if out else "No more notifications", notifications=out)


API = {name[4:]: fn for name, fn in globals().items() if name.startswith("api_")}


# ---------------------------------------------------------------- HTML pages and test state
def html_page(title, cols, rows):
    head = "".join("<th>%s</th>" % html.escape(c) for c in cols)
    body = "".join("<tr>%s</tr>" % "".join("<td>%s</td>" % cell for cell in row) for row in rows)
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
            "<title>%s</title><style>table{border-collapse:collapse}td,th{border:1px solid #999;padding:4px}</style>"
            "</head><body><h1>%s</h1><p>%d entries</p><table><tr>%s</tr>%s</table></body></html>"
            % (html.escape(title), html.escape(title), len(rows), head, body))


def link_cell(base, name, label):
    return '<a href="%s">%s</a>' % (html.escape(url(base, name)), html.escape(label or name)) if name else ""


def manage_users(base):
    rows = [[html.escape(str(v)) for v in (u["id"], u["fullname"], u["email"], u["phone"], u["user_type"],
                                           u["position"], u["account_type"], u["state"], u["city"], u["facebook_link"],
                                           u["twitter_link"])] + [link_cell(base, u["letter_file"], "letter"),
                                                                  html.escape(fmt(u["created_ts"]))]
            for u in q("SELECT * FROM users ORDER BY id")]
    return html_page("Manage User", ["Id", "Name", "Email", "Phone", "User type", "Position", "Account type", "State",
                                     "City", "Facebook", "Twitter", "Media letter", "Created"], rows)


def manage_suggestions(base):
    rows = [[html.escape(str(v)) for v in (s["id"], s["name"], s["email"], s["mobile"], s["state"], s["city"],
                                           s["post"], s["suggestion"], s["facebook_link"], s["twitter_link"])]
            + [link_cell(base, s["file"], s["file_org_name"]), html.escape(fmt(s["created_ts"]))]
            for s in q("SELECT * FROM suggestions ORDER BY id DESC")]
    return html_page("Manage Suggestion", ["Id", "Name", "Email", "Mobile", "State", "City", "Post", "Suggestion",
                                           "Facebook", "Twitter", "File", "Created"], rows)


def test_state():
    dump = lambda sql: [dict(row) for row in q(sql)]
    return {"settings": {s["key"]: s["value"] for s in q("SELECT * FROM settings")},
            "users": dump("SELECT * FROM users ORDER BY id"), "device_tokens": dump("SELECT * FROM device_tokens"),
            "contact_requests": dump("SELECT * FROM contact_requests ORDER BY id"),
            "suggestions": dump("SELECT * FROM suggestions ORDER BY id"), "mails": dump("SELECT * FROM mails ORDER BY id"),
            "outbox": CFG.outbox, "uploads": CFG.uploads}


# ---------------------------------------------------------------- HTTP
def parse_multipart(body, ctype):
    m = re.search(r'boundary=(?:"([^"]+)"|([^;\s]+))', ctype)
    if not m:
        raise Bad("Missing multipart boundary")
    delim = b"--" + (m.group(1) or m.group(2)).encode("latin-1")
    fields, files = {}, {}
    for part in body.split(delim)[1:]:
        if part.startswith(b"--"):
            break
        part = part[2:] if part.startswith(b"\r\n") else part[1:] if part.startswith(b"\n") else part
        head, sep, data = part.partition(b"\r\n\r\n")
        nl = b"\r\n"
        if not sep:
            head, sep, data = part.partition(b"\n\n")
            nl = b"\n"
        if data.endswith(nl):
            data = data[:-len(nl)]
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        if not name:
            continue
        filename = re.search(r'\bfilename="([^"]*)"', head)
        if filename and (filename.group(1) or data):
            files[name.group(1)] = (filename.group(1), data)
        else:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    server_version = "ValbefenStandIn/1.0"

    def log_message(self, fmt_, *args):
        if CFG.verbose:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt_ % args))

    def base(self):
        return "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % CFG.port)

    def reply(self, code, ctype, data, head_only=False):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head_only:
            self.wfile.write(data)

    def json(self, obj):
        self.reply(200, "application/json; charset=utf-8",
                   json.dumps(obj, ensure_ascii=False, separators=(",", ":")).encode("utf-8"))

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
                if len(out) > MAX_BODY:
                    raise Bad("Request too large")
        n = int(self.headers.get("Content-Length") or 0)
        if n > MAX_BODY:
            raise Bad("Request too large")
        return self.rfile.read(n)

    def do_HEAD(self):
        self.do_GET(head_only=True)

    def do_GET(self, head_only=False):
        path = urlsplit(self.path).path
        if path.startswith("/files/"):
            name = unquote(path[len("/files/"):])
            full = os.path.join(CFG.uploads, name)
            if not name or "/" in name or "\\" in name or name.startswith(".") or not os.path.isfile(full):
                return self.reply(404, "text/plain", b"not found", head_only)
            with open(full, "rb") as fh:
                return self.reply(200, mime(name), fh.read(), head_only)
        pages = {"/manage/users": manage_users, "/manage/suggestions": manage_suggestions}
        if path in pages:
            with LOCK:
                page = pages[path](self.base())
            return self.reply(200, "text/html; charset=utf-8", page.encode("utf-8"), head_only)
        if path == "/test/state":
            with LOCK:
                state = test_state()
            return self.json(state)
        if path.startswith("/api/"):
            return self.json(fail("Use POST"))
        self.reply(404, "text/plain", b"not found", head_only)

    def do_POST(self):
        path = urlsplit(self.path).path
        try:
            body = self.read_body()
            ctype = self.headers.get("Content-Type") or ""
            if "multipart/form-data" in ctype.lower():
                fields, files = parse_multipart(body, ctype)
            else:
                fields = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
                files = {}
            if path == "/test/settings":
                if "app_version" not in fields:
                    return self.json(fail("app_version required"))
                with LOCK:
                    DB.execute("INSERT OR REPLACE INTO settings VALUES ('app_version', ?)", (fields["app_version"],))
                return self.json(ok("Settings updated", app_version=fields["app_version"]))
            if not path.startswith("/api/") or path[5:] not in API:
                return self.json(fail("Unknown endpoint"))
            if fields.get("apiId") != API_ID:
                return self.json(fail("Invalid request"))
            with LOCK:
                DB.execute("BEGIN")
                try:
                    out = API[path[5:]](Req(fields, files, self.base()))
                    DB.execute("COMMIT")
                except BaseException:
                    DB.execute("ROLLBACK")
                    raise
        except Bad as e:
            out = fail(str(e))
        except Exception as e:  # keep the answer JSON even on a server bug, and show it
            sys.stderr.write("error on %s: %r\n" % (path, e))
            out = fail("Server error: %s" % e)
        self.json(out)


def main():
    p = argparse.ArgumentParser(description="Stand-in for the com.valbefen app's API server")
    p.add_argument("--port", type=int, default=8089)
    p.add_argument("--db", default="/tmp/valbefen.db")
    p.add_argument("--app-version", default=None, help="version GET_APP_VERSION answers (default: seed, 2.0)")
    p.add_argument("--outbox", default=None)
    p.add_argument("--uploads", default=None)
    p.add_argument("--verbose", action="store_true", help="log each request to stderr")
    p.parse_args(namespace=CFG)
    stem = os.path.splitext(os.path.abspath(CFG.db))[0]
    CFG.outbox = os.path.abspath(CFG.outbox or stem + "-outbox")
    CFG.uploads = os.path.abspath(CFG.uploads or stem + "-files")
    os.makedirs(os.path.dirname(os.path.abspath(CFG.db)), exist_ok=True)
    os.makedirs(CFG.outbox, exist_ok=True)
    os.makedirs(CFG.uploads, exist_ok=True)
    open_db()
    server = ThreadingHTTPServer(("127.0.0.1", CFG.port), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
