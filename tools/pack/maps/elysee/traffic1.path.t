# road: point count, then x y z per point
s3  -90 0 16  0 0 16  90 0 16
