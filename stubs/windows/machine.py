# Part of the stand-ins for a Windows machine: reads the machine description, machine.txt, that
# lies beside the stand-in tools. A line holds fields separated by "|", the first the record's kind;
# blank lines and lines starting with "#" are skipped.
import os

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "machine.txt"), encoding="utf-8") as f:
    lines = [[field.strip() for field in line.split("|")] for line in f if line.strip() and not line.startswith("#")]


def records(kind):
    """The fields after the kind of each record of that kind, in file order."""
    return [fields[1:] for fields in lines if fields[0] == kind]
