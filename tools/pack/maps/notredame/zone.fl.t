# ground the units stand and move on: two triangles over x,z -100..100 at y 0
s2
-100 0 -100   100 0 -100   100 0 100
-100 0 -100   100 0 100   -100 0 100
