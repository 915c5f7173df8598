# road: point count, then x y z per point
s3  90 0 23  0 0 23  -90 0 23
