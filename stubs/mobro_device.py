#!/usr/bin/env python3
"""Stand-in for the MoBro device, a server program on a PC, for runs on this machine.

Listens on 127.0.0.1:42100. GET /discover?key=K answers 200 when K is its own key (the app's
default connection key unless given as the first argument) and 403 otherwise; GET / serves a
plain page. Start it with: python3 stubs/mobro_device.py [KEY]
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

KEY = sys.argv[1] if len(sys.argv) > 1 else "mobro"
PAGE = b"<html><body><h1>MoBro device</h1><p>Connected.</p></body></html>"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/discover":
            ok = parse_qs(url.query).get("key") == [KEY]
            self.send_response(200 if ok else 403)
            self.end_headers()
        elif url.path == "/":
            self.send_response(200)
            self.send_header("Content-Type", "text/html")
            self.send_header("Content-Length", str(len(PAGE)))
            self.end_headers()
            self.wfile.write(PAGE)
        else:
            self.send_error(404)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 42100), Handler).serve_forever()
