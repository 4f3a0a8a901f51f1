# Stand-in for the collector's systemAccounts.vbs (run by the cscript stand-in): prints a
# [systemAccount] node for each system account of the machine description.
from machine import records

for name, sid, scope, type in records("system"):
    print("[systemAccount]\nname=%s\nsid=%s\nscope=%s\ntype=%s" % (name, sid, scope, type))
