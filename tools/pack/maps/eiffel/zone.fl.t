# flyable area: two triangles over the whole level at y 0
s2
-145 0 -145  145 0 -145  145 0 145
-145 0 -145  145 0 145  -145 0 145
