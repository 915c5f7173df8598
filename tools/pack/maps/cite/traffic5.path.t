# road: point count, then x y z per point
s2  -90 0 -56  90 0 -56
