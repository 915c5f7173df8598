# road: point count, then x y z per point
s3  -36 0 90  -36 0 0  -36 0 -90
