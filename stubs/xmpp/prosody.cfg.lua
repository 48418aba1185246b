-- Debian's Prosody for the app's XMPP (README): started by stubs/xmpp/start.sh, state in stubs/xmpp/run/.
-- Relative paths: data_path is resolved against the cwd (start.sh cds here), ssl paths against this file's dir (start.sh cds to run/).
run_as_root = true                 -- we run as root; otherwise Prosody refuses to start
data_path = "data"
pidfile = "prosody.pid"            -- inside data/
admin_socket = "prosody.sock"      -- inside data/, used by 'prosodyctl shell'
plugin_paths = { "../.." }         -- stubs/xmpp (Prosody works in run/data): mod_backend_subject.lua
log = { { levels = { min = "info" }, to = "console" } }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5422 }               -- STARTTLS on 5422
c2s_direct_tls_ports = { }
component_ports = { 5347 }         -- XEP-0114 (optional backend)
http_ports = { }; https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "register"; "offline"; "ping";
	"time"; "version"; "uptime"; "private"; "posix"; "admin_shell";
}
modules_disabled = { "s2s"; "s2s_auth_certs" }

allow_registration = true          -- no min_seconds_between_registrations/registration_throttle_max => no throttle
c2s_require_encryption = true
c2s_stanza_size_limit = 10 * 1024 * 1024  -- chat pictures and voice clips (60 s of 44.1 kHz WAV) go base64 in one stanza
authentication = "internal_hashed"
storage = "internal"
ssl = { key = "run/certs/messaging.example.key"; certificate = "run/certs/messaging.example.crt"; }

VirtualHost "messaging.example"
	ssl = { key = "run/certs/messaging.example.key"; certificate = "run/certs/messaging.example.crt"; }

Component "conference.messaging.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false           -- a room made by a first join (the app joins library rooms by id) opens at once
	muc_tombstones = false             -- a destroyed (persistent) room id can be re-created at once
	muc_room_default_public = true
	muc_room_default_public_jids = true
	max_history_messages = 0           -- no history replayed to joiners: the app keeps each room's chat on the device
	modules_enabled = { "backend_subject" }

Component "backend.messaging.example"
	component_secret = "backend-secret"
