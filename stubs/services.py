#!/usr/bin/env python3
"""Stand-ins on loopback for the app's two remote services, which can't be had here.

Translation (port 8701): GET ...&sl=&tl=&q= answers {"sentences": [{"trans": ...}]}, handed on
to Debian's apertium; sl=auto takes the installed pair into the target whose output has the
fewest unknown words (marked *); a pair that is not installed answers 400.
Text detection (port 8702): POST {"requests": [{"image": {"content": <base64 image>}}]} answers
{"responses": [{"textAnnotations": [whole text, then one entry a word]}]}, handed on to Debian's
tesseract; with no words found the response has no textAnnotations.
"""
import base64
import json
import re
import subprocess
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ISO3 = {"en": "eng", "es": "spa", "fr": "fra", "de": "deu", "vi": "vie", "ca": "cat", "pt": "por"}


def apertium(mode, text):
    return subprocess.run(["apertium", mode], input=text, capture_output=True, text=True, check=True).stdout.strip()


def translate(sl, tl, text):
    modes = subprocess.run(["apertium", "-l"], capture_output=True, text=True).stdout.split()
    target = ISO3.get(tl, tl)
    if sl == "auto":
        candidates = [apertium(m, text) for m in modes if m.endswith("-" + target) and m.count("-") == 1]
        if not candidates:
            return None
        out = min(candidates, key=lambda o: o.count("*"))
    else:
        mode = ISO3.get(sl, sl) + "-" + target
        if mode not in modes:
            return None
        out = apertium(mode, text)
    return re.sub(r"(?<!\S)[*@#]", "", out)


def detect(image):
    with tempfile.NamedTemporaryFile(suffix=".jpg") as f:
        f.write(image)
        f.flush()
        tsv = subprocess.run(["tesseract", f.name, "stdout", "tsv"], capture_output=True, text=True, check=True).stdout
    words, lines = [], {}
    for row in tsv.splitlines()[1:]:
        cols = row.split("\t")
        if len(cols) == 12 and cols[0] == "5" and cols[11].strip():
            left, top, width, height = map(int, cols[6:10])
            words.append({"description": cols[11], "boundingPoly": {"vertices": [
                {"x": left, "y": top}, {"x": left + width, "y": top},
                {"x": left + width, "y": top + height}, {"x": left, "y": top + height}]}})
            lines.setdefault(tuple(cols[1:5]), []).append(cols[11])
    if not words:
        return {}
    xs = [v["x"] for w in words for v in w["boundingPoly"]["vertices"]]
    ys = [v["y"] for w in words for v in w["boundingPoly"]["vertices"]]
    whole = {"description": "\n".join(" ".join(l) for l in lines.values()) + "\n", "boundingPoly": {"vertices": [
        {"x": min(xs), "y": min(ys)}, {"x": max(xs), "y": min(ys)},
        {"x": max(xs), "y": max(ys)}, {"x": min(xs), "y": max(ys)}]}}
    return {"textAnnotations": [whole] + words}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        data = json.dumps(body).encode()
        self.send_response(200 if body is not None else 400)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        q = parse_qs(urlparse(self.path).query)
        trans = translate(q.get("sl", ["auto"])[0], q.get("tl", ["en"])[0], q.get("q", [""])[0])
        self.answer(None if trans is None else {"sentences": [{"trans": trans}]})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        responses = [detect(base64.b64decode(r["image"]["content"])) for r in body["requests"]]
        self.answer({"responses": responses})


if __name__ == "__main__":
    servers = [ThreadingHTTPServer(("127.0.0.1", port), Handler) for port in (8701, 8702)]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("translation on 127.0.0.1:8701, text detection on 127.0.0.1:8702")
    servers[0].serve_forever()
