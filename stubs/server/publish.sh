#!/bin/bash
# Admin: publishes a notice, cheer-up or announcement on the running server, which stores it and pushes
# its headline (notice_<id>, cheerup_<id>, tongzhi_<title>_xYz_<content>) to the online users.
#   publish.sh notice  "message" [webUrl [webTitle [imageUri]]]
#   publish.sh cheerup "message" [url [webTitle [imageUri [imageText]]]]
#   publish.sh tongzhi "title" "content"
set -eu
TYPE="${1:?notice|cheerup|tongzhi}"; shift
if [ "$TYPE" = tongzhi ]; then
  ARGS=(--data-urlencode "title=${1:?title}" --data-urlencode "msg=${2:?content}")
else
  ARGS=(--data-urlencode "msg=${1:?message}" --data-urlencode "url=${2:-}" --data-urlencode "title=${3:-}"
        --data-urlencode "img=${4:-}" --data-urlencode "imgmsg=${5:-}")
fi
curl -sf -X POST "http://127.0.0.1:8086/api/admin/publish" --data-urlencode "type=$TYPE" "${ARGS[@]}"; echo
