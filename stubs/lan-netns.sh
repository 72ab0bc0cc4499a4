#!/usr/bin/env bash
# Makes the LAN of the runs, once: a network namespace "nd-lan" where the LAN device stand-in runs
# (it holds UDP 60002 like the app, so it needs addresses of its own), joined to this machine by a
# veth pair: this machine is 10.231.7.1, the device side 10.231.7.2. Needs root.
set -e
ip netns list | grep -qw nd-lan && exit 0
ip netns add nd-lan
ip link add nd-host type veth peer name nd-dev
ip link set nd-dev netns nd-lan
ip addr add 10.231.7.1/24 dev nd-host
ip link set nd-host up
ip netns exec nd-lan ip addr add 10.231.7.2/24 dev nd-dev
ip netns exec nd-lan ip link set nd-dev up
ip netns exec nd-lan ip link set lo up
