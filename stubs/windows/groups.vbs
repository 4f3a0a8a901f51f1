# Stand-in for the collector's groups.vbs (run by the cscript stand-in): prints a [group] node for
# each group of the machine description, a [member] node for each of its direct members, and a
# [leaf] node for each account reached through a member that is itself a group.
from machine import records

groups = {sid: (name, scope, type, members.split()) for name, sid, scope, type, members in records("group")}
names = {sid: (name, "group") for sid, (name, scope, type, members) in groups.items()}
names.update({sid: (name, item_type) for name, sid, item_type in records("account")})


def item(node, sid):
    name, item_type = names[sid]
    print("[%s]\nname=%s\nitemSID=%s\nitemType=%s" % (node, name, sid, item_type))


def leaves(group_sid, seen):
    for sid in groups[group_sid][3]:
        if sid not in seen:
            seen.add(sid)
            item("leaf", sid)
            if sid in groups:
                leaves(sid, seen)


for sid, (name, scope, type, members) in groups.items():
    print("[group]\nname=%s\ngroupSID=%s\nscope=%s\ntype=%s" % (name, sid, scope, type))
    for member in members:
        item("member", member)
        if member in groups:
            leaves(member, {sid, member})
