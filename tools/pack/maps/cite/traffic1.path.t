# road: point count, then x y z per point
s3  -90 0 19  0 0 19  90 0 19
