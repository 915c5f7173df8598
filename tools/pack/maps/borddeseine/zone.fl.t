# walkable ground: two triangles over the whole level at y 0
s2
-58 0 -58  58 0 -58  58 0 58
-58 0 -58  58 0 58  -58 0 58
