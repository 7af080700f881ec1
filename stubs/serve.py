"""stubs/ stands in for the calendar server: this serves the folder on 127.0.0.1 (port: the first argument).
In calendar.json, {day+N} / {day-N} become the date N days from today and {host} the server's address."""
import datetime, functools, http.server, re, sys

class Handler(http.server.SimpleHTTPRequestHandler):
    def do_GET(self):
        if self.path != '/calendar.json':
            return super().do_GET()
        today = datetime.date.today()
        text = open(self.directory + '/calendar.json').read().replace('{host}', 'http://' + self.headers['Host'])
        body = re.sub(r'\{day([+-]\d+)\}', lambda m: str(today + datetime.timedelta(int(m[1]))), text).encode()
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

http.server.ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), functools.partial(Handler, directory=sys.path[0])).serve_forever()
