"""The small working replacement of the app's API server, for local runs and tests.

Python 3 standard library only. Serves every call of shared/API.md as POST under /web/v1/user/<name>
and the files it hands out (uploaded profile pictures, the jackpot image) as GET under /files/<name>.
State comes from data.json beside this file and lives in memory; every answer is computed from it.

    python3 server.py [--port 8099] [--data data.json]
"""
import argparse
import base64
import datetime
import email.parser
import email.policy
import json
import mimetypes
import os
import random
import shutil
import signal
import struct
import sys
import tempfile
import threading
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DEACTIVATED = "Your account has been deactivated. Please contact support."
PREFIX = "/web/v1/user/"
PAGE_SIZE = 10
S = {}            # the state: data.json, changed by the calls
FILES = ""        # folder of the files served under /files/
BASE = ""         # http://127.0.0.1:<port>
LOCK = threading.Lock()
CALLS = {}


class Fail(Exception):
    pass


def call(name, user=True):
    def register(fn):
        CALLS[name] = (fn, user)
        return fn
    return register


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


# ---- draws and tickets ----

def coming_draw():
    now = datetime.datetime.now()
    hour, minute = map(int, S["draw_time"].split(":"))
    at = now.replace(hour=hour, minute=minute, second=0, microsecond=0)
    if now >= at:
        at += datetime.timedelta(days=1)
    return at.date().isoformat(), int((at - now).total_seconds())


def nums(text):
    return [int(n) for n in text.split(",")]


def ensure_draws():
    """A past date holding tickets but no draw gets its winning numbers (fixed per date)."""
    coming = coming_draw()[0]
    for t in S["tickets"]:
        if t["date"] < coming and t["date"] not in S["draws"]:
            picks = sorted(random.Random(t["date"]).sample(range(1, S["max_number"] + 1), 7))
            lottery_id = max([d["lottery_id"] for d in S["draws"].values()] + [100]) + 1
            S["draws"][t["date"]] = {"lottery_id": lottery_id, "numbers": ",".join(map(str, picks))}


def drawn_tickets(user_id=None):
    """Tickets of drawn dates, newest first, each with its draw and number of matches."""
    ensure_draws()
    coming = coming_draw()[0]
    out = []
    for t in S["tickets"]:
        if (user_id is None or t["user_id"] == user_id) and t["date"] < coming and t["date"] in S["draws"]:
            draw = S["draws"][t["date"]]
            out.append((t, draw, len(set(nums(t["number"])) & set(nums(draw["numbers"])))))
    out.sort(key=lambda x: (x[0]["date"], int(x[0]["ticket_id"])), reverse=True)
    return out


def prize_of(matches):
    for p in S["prizes"]:
        if p["number_match"] == matches:
            return p
    return {"number_match": matches, "prize": 0, "prize_usd": "0"}


def page_of(items, f, date_of):
    start, end = f.get("start_date", ""), f.get("end_date", "")
    for d in (start, end):
        if d:
            try:
                datetime.date.fromisoformat(d)
            except ValueError:
                raise Fail("Please give dates as yyyy-MM-dd.")
    items = [i for i in items if (not start or date_of(i) >= start) and (not end or date_of(i) <= end)]
    try:
        page = max(1, int(f.get("page") or 1))
    except ValueError:
        raise Fail("Invalid page.")
    chunk = items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
    return chunk, "y" if page * PAGE_SIZE >= len(items) else "n"


# ---- users ----

def today():
    return datetime.date.today().isoformat()


def is_subscribed(u):
    return bool(u["plan_id"]) and u["plan_ends"] >= today()


def remaining_tickets(u):
    coming = coming_draw()[0]
    allowance = S["tickets_with_plan"] if is_subscribed(u) else S["tickets_without_plan"]
    added = sum(1 for t in S["tickets"] if t["user_id"] == u["user_id"] and t["date"] == coming)
    return max(0, allowance - added)


def file_url(name):
    return name if not name or name.startswith("http") else "%s/files/%s" % (BASE, name)


def user_json(u):
    keys = ("user_id", "fullname", "email_id", "push_notification_on", "country", "mobile", "age", "paypal_id")
    out = {k: u[k] for k in keys}
    out["profile_image"] = file_url(u["profile_image"])
    out["is_subscribed"] = "y" if is_subscribed(u) else "n"
    return out


def find_user(key, value):
    value = (value or "").strip()
    for u in S["users"]:
        if value and (u[key].lower() == value.lower() if key == "email_id" else u[key] == value):
            return u
    return None


def active(u):
    if u["deactivated"]:
        raise Fail(DEACTIVATED)
    return u


def to_age(text):
    try:
        return int(text)
    except (TypeError, ValueError):
        raise Fail("Please enter a valid age.")


def need(f, *keys):
    for k in keys:
        if not f.get(k, "").strip():
            raise Fail("Please enter %s." % k.replace("_", " "))


def new_user(f, password, facebook_id):
    if "@" not in f["email_id"]:
        raise Fail("Please enter a valid email address.")
    if find_user("email_id", f["email_id"]):
        raise Fail("This email address is already registered.")
    u = {"user_id": str(max(int(x["user_id"]) for x in S["users"]) + 1), "fullname": f["fullname"].strip(),
         "email_id": f["email_id"].strip(), "password": password, "profile_image": "",
         "push_notification_on": "y", "plan_id": "", "plan_ends": "", "country": f.get("country", ""),
         "mobile": f.get("mobile", ""), "age": to_age(f.get("age") or "0"), "paypal_id": "",
         "payment_method": S["payment_methods"][0], "deactivated": False, "facebook_id": facebook_id}
    S["users"].append(u)
    return u


# ---- calls without a user ----

@call("login", user=False)
def login(f):
    u = find_user("email_id", f.get("email_id"))
    if u:
        active(u)
    if not u or not u["password"] or u["password"] != f.get("password"):
        raise Fail("Invalid email or password.")
    return {"message": "Logged in.", "User": user_json(u)}


@call("checksocialid", user=False)
def check_social_id(f):
    u = find_user("facebook_id", f.get("id"))
    if not u:
        return {"is_exist": False}
    return {"is_exist": True, "User": user_json(active(u))}


@call("register", user=False)
def register(f):
    need(f, "fullname", "email_id", "password")
    new_user(f, f["password"], "")
    return {"message": "Registration successful. Please log in."}


@call("loginviasocial", user=False)
def login_via_social(f):
    need(f, "id")
    u = find_user("facebook_id", f["id"])
    if not u:
        need(f, "fullname", "email_id")
        u = new_user(f, "", f["id"])
    return {"message": "Logged in.", "User": user_json(active(u))}


@call("forgotpassword", user=False)
def forgot_password(f):
    u = find_user("email_id", f.get("email_id"))
    if not u:
        raise Fail("No account uses this email address.")
    active(u)
    return {"message": "Password reset instructions have been sent to %s." % u["email_id"]}


@call("getaboutuspage", user=False)
def about_page(f):
    if f.get("type") != "terms":
        raise Fail("Unknown page.")
    return {"content": S["terms"]}


# ---- calls of a user ----

@call("gethomescreendata")
def home(f, u):
    coming, seconds = coming_draw()
    return {"seconds_remaining": seconds, "remaining_tickets": remaining_tickets(u),
            "max_number": S["max_number"], "draw_date": coming, "is_subscribed": user_json(u)["is_subscribed"]}


@call("addticket")
def add_ticket(f, u):
    try:
        tickets = json.loads(f.get("tickets", ""))
    except ValueError:
        raise Fail("Invalid tickets.")
    if not isinstance(tickets, list) or not tickets:
        raise Fail("No tickets to add.")
    left = remaining_tickets(u)
    if not left:
        raise Fail("You have no tickets left for this draw.")
    if len(tickets) > left:
        raise Fail("You can add only %d more ticket%s for this draw." % (left, "" if left == 1 else "s"))
    for t in tickets:
        try:
            picks = nums(str(t))
        except ValueError:
            picks = []
        if len(picks) != 7 or len(set(picks)) != 7 or not all(1 <= n <= S["max_number"] for n in picks):
            raise Fail("A ticket needs 7 different numbers from 1 to %d." % S["max_number"])
    coming = coming_draw()[0]
    next_id = max([int(t["ticket_id"]) for t in S["tickets"]] + [0])
    for i, t in enumerate(tickets):
        S["tickets"].append({"ticket_id": str(next_id + i + 1), "user_id": u["user_id"], "date": coming,
                             "number": ",".join(map(str, nums(str(t)))), "is_claimed": "n", "is_claim_done": "n"})
    n = len(tickets)
    return {"message": "%d ticket%s added to the draw of %s." % (n, "" if n == 1 else "s", coming),
            "remaining_tickets": remaining_tickets(u)}


@call("getticketsofdate")
def tickets_of_date(f, u):
    date = f.get("date", "")
    if date == "-1":
        date = coming_draw()[0]
    rows = [t for t in S["tickets"] if t["user_id"] == u["user_id"] and t["date"] == date]
    return {"date": date, "ticket": [{"ticket_id": t["ticket_id"], "number": t["number"]} for t in rows]}


@call("logout")
def logout(f, u):
    return {"message": "Logged out."}


@call("getuserprofile")
def get_profile(f, u):
    return {"User": user_json(u)}


@call("updateuserprofile")
def update_profile(f, u, files):
    need(f, "fullname", "email_id")
    other = find_user("email_id", f["email_id"])
    if "@" not in f["email_id"] or (other and other is not u):
        raise Fail("This email address can't be used.")
    age = to_age(f.get("age") or "0")
    u.update(fullname=f["fullname"].strip(), email_id=f["email_id"].strip(), age=age,
             mobile=f.get("mobile", u["mobile"]), country=f.get("country", u["country"]))
    if "profile_image" in files:
        filename, data = files["profile_image"]
        ext = os.path.splitext(filename)[1].lower() or ".jpg"
        name = "profile_%s_%d%s" % (u["user_id"], len(os.listdir(FILES)), ext)
        with open(os.path.join(FILES, name), "wb") as out:
            out.write(data)
        u["profile_image"] = name
    return {"message": "Profile updated.", "User": user_json(u)}


@call("changepassword")
def change_password(f, u):
    if u["password"] != f.get("old_password"):
        raise Fail("The old password is not correct.")
    if len(f.get("password", "")) < 6:
        raise Fail("The new password must be at least 6 characters long.")
    u["password"] = f["password"]
    return {"message": "Password changed."}


@call("editpaypalaccount")
def edit_paypal(f, u):
    need(f, "paypal_id")
    u["paypal_id"] = f["paypal_id"].strip()
    return {"message": "PayPal account saved."}


@call("getmyalltickets")
def my_all_tickets(f, u):
    rows, is_last = page_of(drawn_tickets(u["user_id"]), f, lambda x: x[0]["date"])
    return {"is_last": is_last, "ticket": [
        {"ticket_id": t["ticket_id"], "date_return": t["date"], "number": t["number"],
         "did_won": "y" if m >= 3 else "n", "won_prize": prize_of(m)["prize"] if m >= 3 else 0}
        for t, d, m in rows]}


@call("getmywinningtickets")
def my_winning_tickets(f, u):
    wins = [x for x in drawn_tickets(u["user_id"]) if x[2] >= 3]
    rows, is_last = page_of(wins, f, lambda x: x[0]["date"])
    return {"is_last": is_last, "payment_method": S["payment_methods"], "ticket": [
        {"ticket_id": t["ticket_id"], "lottery_id": d["lottery_id"], "date_return": t["date"],
         "number": t["number"], "winning_number": d["numbers"], "won_prize": prize_of(m)["prize"],
         "won_prize_usd": prize_of(m)["prize_usd"], "is_claimed": t["is_claimed"],
         "is_claim_done": t["is_claim_done"], "did_won": "y", "number_match": m}
        for t, d, m in rows]}


@call("getlotteryprize")
def lottery_prize(f, u):
    return {"lottery": {"image": file_url("jackpot.png"), "prizes": S["prizes"]}}


@call("getsubscriptionplans")
def plans(f, u):
    out = []
    for p in S["plans"]:
        mine = is_subscribed(u) and u["plan_id"] == p["plan_id"]
        ends = datetime.date.fromisoformat(u["plan_ends"]).strftime("Ends on %d %b, %Y") if mine else ""
        out.append({"plan_id": p["plan_id"], "price": p["price"], "period": p["period"],
                    "is_subscribed": "y" if mine else "n", "ends": ends})
    return {"plan": out}


@call("subscribetonewplan")
def subscribe(f, u):
    plan = next((p for p in S["plans"] if p["plan_id"] == f.get("plan_id")), None)
    if not plan:
        raise Fail("Unknown plan.")
    if plan["price"] > 0 and f.get("transaction_id", "0") in ("", "0") and f.get("payment_id", "0") in ("", "0"):
        raise Fail("The payment for this plan was not received.")
    ends = datetime.date.today() + datetime.timedelta(days=plan["days"])
    u.update(plan_id=plan["plan_id"], plan_ends=ends.isoformat())
    return {"message": "You are subscribed to the %s plan until %s." % (plan["period"], ends.strftime("%d %b, %Y"))}


@call("setpushnotification")
def set_push(f, u):
    value = f.get("push_notification_on", "").lower()
    if value not in ("y", "n"):
        raise Fail("push_notification_on must be y or n.")
    u["push_notification_on"] = value
    return {"message": "Notifications turned %s." % ("on" if value == "y" else "off"), "User": user_json(u)}


def winners(jackpot):
    out = []
    for t, d, m in drawn_tickets():
        if (m == 7) if jackpot else (3 <= m <= 6):
            w = next(x for x in S["users"] if x["user_id"] == t["user_id"])
            out.append({"name": w["fullname"], "date": t["date"], "prize": prize_of(m)["prize_usd"],
                        "number": t["number"], "image": file_url(w["profile_image"])})
    return {"winner": out}


@call("getjackpotwinners")
def jackpot_winners(f, u):
    return winners(True)


@call("getotherwinners")
def other_winners(f, u):
    return winners(False)


@call("paymentmethod")
def payment_methods(f, u):
    return {"payment_method": S["payment_methods"], "selected": u["payment_method"]}


@call("updatepaymentmethod")
def update_payment_method(f, u):
    if f.get("text") not in S["payment_methods"]:
        raise Fail("Please choose one of the payment methods.")
    u["payment_method"] = f["text"]
    return {"message": "Payment method set to %s." % f["text"]}


@call("claim")
def claim(f, u):
    found = [x for x in drawn_tickets(u["user_id"]) if x[0]["ticket_id"] == f.get("ticket_id")]
    if not found or str(found[0][1]["lottery_id"]) != f.get("lottery_id"):
        raise Fail("No such ticket.")
    t, d, m = found[0]
    if m < 3:
        raise Fail("This ticket did not win.")
    if m == 3:
        raise Fail("This prize is given as tickets and needs no claim.")
    if t["is_claimed"] == "y":
        raise Fail("This prize has already been claimed.")
    need(f, "subject", "message")
    if f.get("payment_method") not in S["payment_methods"]:
        raise Fail("Please choose one of the payment methods.")
    t.update(is_claimed="y", claim={k: f[k] for k in ("subject", "message", "payment_method")})
    return {"message": "Your claim has been sent. We will contact you soon."}


# ---- HTTP ----

def parse_body(ctype, body):
    if ctype.startswith("multipart/form-data"):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        if not msg.is_multipart():
            raise Fail("Bad multipart body.")
        fields, files = {}, {}
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename() is not None:
                if data:
                    files[name] = (part.get_filename(), data)
            else:
                fields[name] = data.decode("utf-8")
        return fields, files
    query = urllib.parse.parse_qs(body.decode("utf-8"), keep_blank_values=True)
    return {k: v[-1] for k, v in query.items()}, {}


def dispatch(name, f, files):
    fn, needs_user = CALLS[name]
    if f.get("encrypted_data") != b64(f.get("user_id", "0")):
        raise Fail("Invalid request.")
    if not needs_user:
        return fn(f)
    u = find_user("user_id", f.get("user_id"))
    if not u:
        raise Fail("User not found.")
    active(u)
    return fn(f, u, files) if name == "updateuserprofile" else fn(f, u)


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype="application/json; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path
        name = path[len(PREFIX):].strip("/") if path.startswith(PREFIX) else ""
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if name not in CALLS:
            return self.answer(404, json.dumps({"status": False, "message": "Unknown call."}).encode())
        try:
            fields, files = parse_body(self.headers.get("Content-Type", ""), body)
            with LOCK:
                out = dict(status=True, **dispatch(name, fields, files))
        except Fail as e:
            out = {"status": False, "message": str(e)}
        self.answer(200, json.dumps(out).encode("utf-8"))

    def do_GET(self):
        name = urllib.parse.unquote(urllib.parse.urlparse(self.path).path)
        path = os.path.join(FILES, os.path.basename(name))
        if not name.startswith("/files/") or not os.path.isfile(path):
            return self.answer(404, b"Not found", "text/plain")
        with open(path, "rb") as src:
            data = src.read()
        self.answer(200, data, mimetypes.guess_type(path)[0] or "application/octet-stream")


def write_png(path, rgb, size=64):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                  + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def main():
    global FILES, BASE
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8099)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as src:
        S.update(json.load(src))
    FILES = tempfile.mkdtemp(prefix="pelvinia-files-")
    BASE = "http://127.0.0.1:%d" % args.port
    write_png(os.path.join(FILES, "jackpot.png"), (255, 143, 0))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("backend on %s%s, files in %s" % (BASE, PREFIX, FILES), flush=True)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(FILES, ignore_errors=True)


if __name__ == "__main__":
    main()
