-- Part of the XMPP stand-in (Prosody module, loaded by prosody.cfg.lua on the MUC host): the subject that the
-- backend (backend@messaging.example, stubs/server/Push.java) gives a library's room is the room's own, so it is
-- sent from the room's address (as XMPP allows), to its occupants now and to each one who joins later.
local jid_bare = require "util.jid".bare;

module:hook("muc-occupant-groupchat", function(event)
	local stanza, room = event.stanza, event.room;
	local subject = stanza:get_child("subject");
	if not subject or stanza:get_child("body") or jid_bare(stanza.attr.from) ~= "backend@messaging.example" then
		return;
	end
	room:set_subject(room.jid, subject:get_text());
	room:save();
	return true;
end, 30); -- after the occupant's role check (50), before Prosody's own subject change (20)
