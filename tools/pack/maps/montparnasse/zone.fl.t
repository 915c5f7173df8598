# ground the units stand and move on: two triangles over x,z -90..90 at y 0
s2
-90 0 -90   90 0 -90   90 0 90
-90 0 -90   90 0 90   -90 0 90
