#!/usr/bin/env python3
"""Stand-in for the app's content server (not reachable from here): a static file server on 127.0.0.1.

It serves what CipherClient's two addresses name and what they link to:
  /categories.json  the category packs list, a JSON array of {id, name, link}
  /<category>.zip   a pack: a folder named after the category holding placeholder images
                    (the category's built-in images from src/main/assets, as extra items)
  /apps.json        the "more apps" list, {"data": [{id, app_name, app_icon, app_link}]}
  /icon.png         the apps' placeholder icon
  /privacy.html     the privacy policy page that the consent screen links to
Run from the project root: python3 stubs/content_server.py [port]  (default 8765), and start the app
with -Dcontent.server=http://127.0.0.1:<port> when the port is not the default.
"""
import http.server
import io
import json
import os
import sys
import urllib.parse
import zipfile

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
BASE = "http://127.0.0.1:%d" % PORT
ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")

files = {}
categories = sorted(d for d in os.listdir(ASSETS) if os.path.isdir(os.path.join(ASSETS, d)))
for category in categories:
    pack = io.BytesIO()
    with zipfile.ZipFile(pack, "w") as z:
        for name in sorted(os.listdir(os.path.join(ASSETS, category))):
            z.write(os.path.join(ASSETS, category, name), "%s/pack-%s" % (category, name))
    files["/%s.zip" % category] = pack.getvalue()
files["/categories.json"] = json.dumps(
    [{"id": str(n), "name": c, "link": "%s/%s.zip" % (BASE, urllib.parse.quote(c))}
     for n, c in enumerate(categories, 1)]).encode()
with open(os.path.join(ASSETS, "hair", "1.png"), "rb") as icon:
    files["/icon.png"] = icon.read()
files["/apps.json"] = json.dumps({"data": [
    {"id": str(n), "app_name": "App %d" % n, "app_icon": BASE + "/icon.png",
     "app_link": "market://details?id=com.example.app%d" % n} for n in range(1, 9)]}).encode()
files["/privacy.html"] = b"<html><body><h1>Privacy policy</h1></body></html>"


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        body = files.get(urllib.parse.unquote(self.path))
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        self.wfile.write(body or b"")


print("content server on", BASE)
http.server.ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
