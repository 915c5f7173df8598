# ground units stand and move on: two triangles covering -150..150 at y 0
s2
-150 0 -150  150 0 -150  150 0 150
-150 0 -150  150 0 150  -150 0 150
